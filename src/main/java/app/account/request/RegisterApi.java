/*
 * Declares an empty registration request class that holds no members.
 */
package app.account.request;

public class RegisterApi {
}
