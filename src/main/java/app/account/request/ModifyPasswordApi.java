/*
 * Declares an empty request class for password modification; it holds no members.
 */
package app.account.request;

public class ModifyPasswordApi {
}
