/*
 * Shows cloud item categories as checkbox rows and keeps each CloudItem's select flag in step with
 * its checkbox. getView binds each row and writes toggles straight back into items.
 * getUnselectedCategories reads those flags to report which categories were left unchecked.
 */
package app.account.center.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.model.data.CloudItem;

import java.util.ArrayList;

public class CloudItemAdapter extends BaseAdapter {
    public Context context;

    /**
     * Shared with the caller; checkbox toggles change the select flags of these objects in place.
     */
    public ArrayList<CloudItem> items;

    public CloudItemAdapter(Context context, ArrayList<CloudItem> items) {
        this.context = context;
        this.items = items;

    }

    public class ViewHolder {
        public CheckBox checkBox;
        public TextView label;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Collects unchecked items in list order, then copies their category values. For example,
     * select flags true, false, false with categories 1, 2, 3 give {2, 3}, and all checked gives
     * an empty array; items must be non-null here.
     */
    public int[] getUnselectedCategories() {
        ArrayList<CloudItem> arrayList = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).select) {
                arrayList.add(items.get(i));
            }
        }
        int[] categories = new int[arrayList.size()];
        for (int i = 0; i < arrayList.size(); i++) {
            categories[i] = arrayList.get(i).category;
        }
        return categories;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.xn_item_cloud, null,
                    false);
            ViewHolder holder = new ViewHolder();
            holder.checkBox = convertView.findViewById(R.id.selectCheck);
            holder.label = convertView.findViewById(R.id.label);
            convertView.setTag(holder);
        }
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // resId is a string resource id, so the label text is looked up from resources.
        viewHolder.label.setText(items.get(position).resId);
        // The listener is cleared before setChecked because a recycled row still holds the
        // previous listener and tag, and setChecked would otherwise write this row's state into
        // the previous row's item.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        viewHolder.checkBox.setChecked(items.get(position).select);
        // The tag is updated before the new listener is added, so toggles map to this position.
        viewHolder.checkBox.setTag(position);
        viewHolder.checkBox.
                setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        int i = Integer.parseInt(String.valueOf(buttonView.getTag()));
                        CloudItemAdapter.this.items.get(i).select = isChecked;
                    }
                });

        return convertView;
    }
}
