package app.account.sdk.core.data.api;

// Held by the presenter; the requests are made in the presenter itself.
public class ContactApi {
}
