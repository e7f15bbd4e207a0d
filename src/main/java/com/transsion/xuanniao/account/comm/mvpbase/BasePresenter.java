package com.transsion.xuanniao.account.comm.mvpbase;

import android.content.Context;

import app.context.BaseView;

/**
 * Base of the screens' presenters. The activity sets view to itself in onCreate and back to null
 * in onDestroy; results that arrive after that check isViewAttached first.
 */
public class BasePresenter<V> {
    public V view;

    public boolean isViewAttached() {
        return view != null;
    }

    public V getView() {
        return view;
    }

    public Context getContext() {
        return view instanceof BaseView ? ((BaseView) view).getContext() : null;
    }
}
