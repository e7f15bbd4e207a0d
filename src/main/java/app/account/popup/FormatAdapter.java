/*
 * List adapter that shows the items strings and draws the row at selectedIndex in an error text
 * style and every other row in the normal style. The caller supplies items and selectedIndex and
 * then has to notify the adapter so rows are redrawn.
 */
package app.account.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;

import java.util.ArrayList;

public class FormatAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<String> items;
    /**
     * -1 matches no position, so no row is highlighted until a caller sets an index.
     */
    public int selectedIndex = -1;

    public int normalStyle = R.style.font_black_12_t40; // 默认样式
    public int errorStyle = R.style.font_error_12; // 错误样式

    public FormatAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.xn_item_format_view, null, false);
            holder = new ViewHolder();
            holder.text = view.findViewById(R.id.format);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.text.setText(items.get(i));
        // Both branches set a style because rows are recycled; without the else branch a recycled
        // row could keep the error look.
        if (selectedIndex == i) {
            holder.text.setTextAppearance( errorStyle); // 高亮显示错误项
        } else {
            holder.text.setTextAppearance( normalStyle); // 恢复默认样式
        }

        return view;
    }

    /**
     * Cached in the row's tag so a recycled row skips findViewById.
     */
    public class ViewHolder {
        public TextView text;
    }
}
