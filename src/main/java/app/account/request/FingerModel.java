package app.account.request;

// Held by the presenter; the requests are made in the presenter itself.
public class FingerModel {
}
