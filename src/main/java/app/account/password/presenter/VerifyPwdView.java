/*
 * View contract for password verification: it supplies the typed password and receives success,
 * wrong-password and lock-countdown updates.
 */
package app.account.password.presenter;

import app.context.BaseView;

public interface VerifyPwdView extends BaseView {

    String getPassword();

    void onSuccess();

    void onPasswordWrong();

    /**
     * lock is true with the time left while counting down, and false with 0 when the countdown
     * ends.
     */
    void onLockStateChanged(boolean lock, long millisUntilFinished);
}
