package app.account.util;

public interface EllipsizeCallback {
}
