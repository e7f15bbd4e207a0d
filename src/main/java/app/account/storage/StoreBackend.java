/*
 * Marker type with no methods; AccountStore casts it to AndroidStoreBackend to get the Context.
 */
package app.account.storage;

public interface StoreBackend {
}
