/*
 * List adapter that shows OptionItem names, one row per item, reusing row views through a view
 * holder kept in each view's tag. The options list starts empty and is filled from outside through
 * the public field.
 */
package app.account.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.model.data.OptionItem;

import java.util.ArrayList;
import java.util.List;

public class OptionAdapter extends BaseAdapter {

    public Context context;
    public List<OptionItem> options;

    public OptionAdapter(Context context) {
        this.context = context;
        options = new ArrayList<>();
    }


    @Override
    public int getCount() {
        // A null list reports zero rows, so no position is then requested.
        return options!=null?options.size():0;
    }

    @Override
    public Object getItem(int position) {
        return options!=null?options.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class OptionViewHolder {
        public TextView optionText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OptionViewHolder holder;
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.xn_item_option, null, false);
            holder = new OptionViewHolder();
            holder.optionText = view.findViewById( R.id.optionItem );
            // Storing the holder in the tag lets recycled views skip findViewById.
            view.setTag(holder);
        }
        holder = (OptionViewHolder) view.getTag();
        OptionItem item = options.get(position);
        // A null item or empty name skips setText and leaves the row's current text in place.
        if(item!=null && !TextUtils.isEmpty(item.optionName)){
            holder.optionText.setText( item.optionName );
        }

        return view;

    }
}
