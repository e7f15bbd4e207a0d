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
    public Object getItem(int paramInt) {
        return items != null ? items.get(paramInt) : null;
    }

    @Override
    public long getItemId(int paramInt) {
        return paramInt;
    }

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
    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        if ((paramView == null)) {
            paramView = LayoutInflater.from(this.context).inflate(R.layout.xn_item_cloud, null,
                    false);
            ViewHolder holder = new ViewHolder();
            holder.checkBox = paramView.findViewById(R.id.selectCheck);
            holder.label = paramView.findViewById(R.id.label);
            paramView.setTag(holder);
        }
        final ViewHolder viewHolder = (ViewHolder) paramView.getTag();
        viewHolder.label.setText(items.get(paramInt).resId);
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        viewHolder.checkBox.setChecked(items.get(paramInt).select);
        viewHolder.checkBox.setTag(paramInt);
        viewHolder.checkBox.
                setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton paramAnonymousCompoundButton,
                                                 boolean paramAnonymousBoolean) {
                        int i = Integer.parseInt(String.valueOf(paramAnonymousCompoundButton.getTag()));
                        CloudItemAdapter.this.items.get(i).select = paramAnonymousBoolean;
                    }
                });

        return paramView;
    }
}
