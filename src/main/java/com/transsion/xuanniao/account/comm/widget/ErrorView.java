/*
 * Error message strip that inflates xn_error_view and shows text in its error TextView through
 * setErrorText.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.transsion.xuanniao.account.R;

public class ErrorView extends FrameLayout {
    public TextView errorText;

    /**
     * Inflates nothing, so errorText stays null with this constructor.
     */
    public ErrorView(@NonNull Context context) {
        super(context);
    }

    public ErrorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.xn_error_view, this, true);

        bindViews();
    }

    public void setErrorText(String text) {
        // The null check makes the call a no-op when no layout was inflated, as with the
        // context-only constructor.
        if (errorText != null) {
            errorText.setText(text);
        }
    }

    public final void bindViews() {
        errorText = findViewById(R.id.error);
    }
}
