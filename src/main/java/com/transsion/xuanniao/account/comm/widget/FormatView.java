/*
 * List of format strings shown in a ListView from xn_format_view. setFormats supplies the rows,
 * and setError passes an index to the adapter to redraw with.
 */
package com.transsion.xuanniao.account.comm.widget;

import app.account.popup.FormatAdapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.transsion.xuanniao.account.R;

import java.util.ArrayList;

public class FormatView extends FrameLayout {
    public ListView listView;
    public FormatAdapter adapter;

    public FormatView(@NonNull Context context) {
        super(context);
    }

    public FormatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.xn_format_view, this, true);

        bindViews();
    }

    /**
     * The adapter is created on the first call and attached to the list. Later calls swap its
     * items and notify it, keeping the same adapter. The given list is assigned, not copied.
     */
    public void setFormats(ArrayList<String> formats) {
        if (adapter == null) {
            adapter = new FormatAdapter(getContext());
            adapter.items = formats;
            listView.setAdapter(adapter);
        } else {
            adapter.items = formats;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs setFormats to have run first, since the adapter exists only after that call.
     */
    public void setTextStyle(int style) {
        adapter.normalStyle = style;
    }

    public void setTextStyleError(int errorStyle) {
        adapter.errorStyle = errorStyle;
    }

    /**
     * Before setFormats this does nothing.
     */
    public void setError(int index) {
        if (adapter != null) {
            adapter.selectedIndex = index;
            adapter.notifyDataSetChanged();
        }
    }

    public final void bindViews() {
        listView = findViewById(R.id.listView);
    }
}
