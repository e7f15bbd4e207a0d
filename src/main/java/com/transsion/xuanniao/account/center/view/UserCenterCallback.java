package com.transsion.xuanniao.account.center.view;

import app.nonet.web.PolicyPresenter;

/**
 * Privacy-update dialog callback of the user center: refusing the update logs out through its presenter.
 */
public class UserCenterCallback implements PolicyPresenter.PolicyCallback {
    public final UserCenterActivity activity;

    public UserCenterCallback(UserCenterActivity activity) {
        this.activity = activity;
    }
}
