/*
 * Declares an empty marker interface for the account module, with no members.
 */
package app.account.api;

public interface AccountModule {
}
