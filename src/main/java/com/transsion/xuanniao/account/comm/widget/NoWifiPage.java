/*
 * Full-screen offline page that an activity lays over its content and later removes; its reload
 * button calls the reload listener. The attached flag makes attach and detach idempotent, so
 * repeated calls neither add the view twice nor remove it twice.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.transsion.xuanniao.account.R;

public class NoWifiPage extends FrameLayout {
    public ReloadListener reloadListener;
    public boolean attached;

    /**
     * Every constructor inflates through bindViews, so instances created in code are complete too.
     */
    public NoWifiPage(@NonNull Context context) {
        super(context);
        bindViews();
    }

    public NoWifiPage(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        bindViews();
    }

    public NoWifiPage(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindViews();
    }

    public void setReload(ReloadListener listener) {
        this.reloadListener = listener;
    }

    /**
     * Adds this view as a full-size child of the activity's content root. Without the flag, a
     * second add would throw because the view already has a parent.
     */
    public void attach(Activity activity) {
        if (!attached) {
            ViewGroup target = activity.findViewById(android.R.id.content);
            target.addView(this, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            attached = true;
        }
    }

    /**
     * Clears the flag so a later attach can add the page again.
     */
    public void detach(Activity activity) {
        if (attached) {
            ViewGroup target = activity.findViewById(android.R.id.content);
            target.removeView(this);
            attached = false;
        }
    }

    public final void bindViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.xn_no_wifi_page, this, true);
        findViewById(R.id.reLoading).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (reloadListener != null) {
                    reloadListener.onReload();
                }
            }
        });
    }

    public interface ReloadListener {
        void onReload();
    }
}
