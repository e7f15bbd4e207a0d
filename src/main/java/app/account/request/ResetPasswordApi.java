/*
 * Declares an empty password-reset request class that holds no members.
 */
package app.account.request;

public class ResetPasswordApi {
}
