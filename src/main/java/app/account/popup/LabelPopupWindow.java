/*
 * Popup that lists four label strings and reports the tapped label's index to an EditAddressView
 * before closing. The base constructor calls createContentView, which inflates the layout through
 * the activity's inflater, and then setupView, which binds an ArrayAdapter of the labels to that
 * layout if its root is a ListView. Every dismiss, including the one after a tap, also tells the
 * listener that the popup closed.
 */
package app.account.popup;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.account.email.AccountUtils;

import account.presenter.view.EditAddressView;

import com.transsion.core.log.LogUtils;
import com.transsion.xuanniao.account.R;

public class LabelPopupWindow extends BasePopupWindow implements AdapterView.OnItemClickListener {

    public EditAddressView listener;

    public LabelPopupWindow(Activity context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The attrs argument is ignored and null is passed up instead.
        super(context, null, defStyleAttr, defStyleRes);
        getLabels(context);
    }

    /**
     * Array order defines the index passed to onLabelSelected, so position 0 is the first label
     * string.
     */
    public static String[] getLabels(Context context) {
        return new String[]{context.getString(R.string.xn_label_list_1),context.getString(R.string.xn_label_list_2),context.getString(R.string.xn_label_list_3),context.getString(R.string.xn_label_list_4)};
    }


    @Override
    public View createContentView() {
        LayoutInflater mInflater = null;
        // activityRef is assigned in the base constructor before this method is called.
        if (activityRef == null) {
            LogUtils.d("LabelPopupWindow", "getLayoutInflater mContext is null");
        } else {
            mInflater = activityRef.get().getLayoutInflater();
        }
        contentView = mInflater.inflate(R.layout.xn_label_layout, null);
        return contentView;
    }

    @Override
    public void setupView() {
        ArrayAdapter popupWindowAdapter = new ArrayAdapter(activityRef.get(), R.layout.xn_popup_item_layout, getLabels(activityRef.get()));

        ListView listView;
        // Without a ListView root the popup stays up but has no rows bound.
        if ((listView = AccountUtils.castIfInstance(contentView, ListView.class)) == null) {
            LogUtils.w("LabelPopupWindow", "initView listView is null");
            return;
        }
        listView.setAdapter(popupWindowAdapter);
        listView.setOnItemClickListener(this::onItemClick);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // listener has to be assigned before the user can tap a row.
        listener.onLabelSelected(i);
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (listener != null) {
            listener.onLabelPopupDismissed();
        }
    }

}
