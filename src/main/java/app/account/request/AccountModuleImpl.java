/*
 * Provides an empty implementation of the account module interface, adding no behavior.
 */
package app.account.request;

import app.account.api.AccountModule;

public class AccountModuleImpl implements AccountModule {
}
