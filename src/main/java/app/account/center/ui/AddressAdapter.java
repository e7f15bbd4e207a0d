/*
 * Lists addresses as rows that show the name with optional default and label tags, a masked phone
 * number and an address line built from its parts. Rows reuse inflated views through ViewHolder
 * objects stored as view tags. Each row's edit button carries its position as a tag, and a click
 * maps that position back to an address. When a listener is set, the MyAddressActivity behind it
 * starts EditAddressActivity for a result with that address.
 */
package app.account.center.ui;

import android.content.Context;
import android.content.Intent;
import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.EditAddressActivity;
import com.transsion.xuanniao.account.center.view.MyAddressActivity;
import com.transsion.xuanniao.account.model.data.AddressesListRes;

import java.util.ArrayList;
import java.util.Objects;

import app.account.email.AccountUtils;
import tech.palm.lib.athena.AthenaImpl;
import tech.palm.lib.widget.TagTextView;

public class AddressAdapter extends BaseAdapter {
    public ArrayList<AddressesListRes.Address> addresses;
    public Context context;
    public BidiFormatter bidiFormatter;
    public int rowHeight;
    public int listWidth;
    /**
     * When set, this must be a MyAddressActivity.AddressEditCallback, because the edit click casts
     * it to reach the activity; when it is null, edit clicks do nothing.
     */
    public OnAddressEditListener listener;

    public interface OnAddressEditListener {
    }

    public AddressAdapter(Context context, ArrayList<AddressesListRes.Address> addresses) {
        this.context = context;
        this.addresses = addresses;
        // listWidth ends as screen width / 25 and rowHeight as screen height / 38, in whole
        // pixels; for example, 1080 x 2400 gives listWidth 43 and rowHeight 63.
        this.listWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.rowHeight = context.getResources().getDisplayMetrics().heightPixels / 38;
        this.listWidth = this.listWidth / 25;
        bidiFormatter = BidiFormatter.getInstance();
    }

    public class ViewHolder {
        public TagTextView nameView;
        public TextView addressView;
        public TextView phoneView;
        public LinearLayout  editButton;

    }

    @Override
    public int getCount() {
        // The count is null-safe; getView indexes addresses directly and relies on being asked
        // only for positions below this count.
        return addresses != null ? addresses.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return addresses != null ? addresses.get(position) : null;
    }

    /**
     * Same lookup as getItem but typed; it throws for an index outside the list.
     */
    public AddressesListRes.Address getAddress(int position) {
        return addresses != null ? addresses.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflates without a parent and caches the row's views in a ViewHolder tag, so recycled
        // rows skip findViewById.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.xn_item_address, null, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.nameView = view.findViewById(R.id.fullName);
            viewHolder.phoneView = view.findViewById(R.id.phone);
            viewHolder.addressView = view.findViewById(R.id.address);
            viewHolder.editButton = view.findViewById(R.id.edit);

            view.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        AddressesListRes.Address item = addresses.get(i);
        // The plain name is set first; cases 1 and 2 below replace it with tagged content, and
        // case 0 leaves it as is.
        viewHolder.nameView.setText(item.userName);
        boolean isDefaultAddress = item.defaultFlag;
        String tagDefaultText = null;
        String tagLabel = null;

        // Number of tags shown after the name: default flag and/or label
        int size = 0;

        // For example, a default address with label "Home" gets size 2, and a non-default one with
        // an empty label gets size 0.
        if (isDefaultAddress) {
            tagDefaultText = context.getString(R.string.xn_address_default);
            size = 1;
        }
        if (!TextUtils.isEmpty(item.label)) {
            tagLabel = item.label;
            size += 1;
        }

        viewHolder.nameView.setTagsIndex(TagTextView.TAGS_INDEX_AT_END);
        viewHolder.nameView.setTagTextSize(10);

        viewHolder.nameView.setTagTextColor(ContextCompat.getColor(viewHolder.nameView.getContext(), R.color.os_text_tertiary_color));
        viewHolder.nameView.setTagsBackgroundStyle(R.drawable.xn_radius_gray_bg);

        // Each tag is padded with two spaces on both sides. With one tag, the default text wins if
        // present, otherwise the label is used; with two, the default tag comes first.
        switch (size) {
            case 1:
                String tagStr = null;
                if (TextUtils.isEmpty(tagDefaultText)) {
                    tagStr = "  " + tagLabel + "  ";
                } else {
                    tagStr = "  " + tagDefaultText + "  ";
                }
                String name = item.userName;
                viewHolder.nameView.setSingleTagAndContent(Objects.requireNonNull(tagStr), name);
                break;

            case 2:
                ArrayList<String> tags = new ArrayList<>();

                tags.add("  " + tagDefaultText + "  ");
                tags.add("  " + tagLabel + "  ");

                viewHolder.nameView.setMultiTagAndContent(tags, item.userName);
                break;
            case 0:
                break;
        }

        // The masked phone is wrapped for left-to-right direction, so its digits and symbols keep
        // their order inside right-to-left layouts.
        viewHolder.phoneView.setText(bidiFormatter.unicodeWrap(AccountUtils.maskPhone(item.phone), TextDirectionHeuristics.LTR));
        // Builds "country province+district address". Province and district are joined with no
        // space between them, each present part is trimmed and followed by a space, and the street
        // address is appended untrimmed; for example, country " C ", province "P", district "D"
        // and address "12 Main" give "C PD 12 Main".
        StringBuilder addressBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(item.country)) {
            addressBuilder.append(item.country.trim()).append(" ");
        }

        if (!TextUtils.isEmpty(item.province) && !TextUtils.isEmpty(item.district)) {
            addressBuilder.append(item.province.trim()).append(item.district.trim()).append(" ");
        } else if (!TextUtils.isEmpty(item.province) && TextUtils.isEmpty(item.district)) {
            addressBuilder.append(item.province.trim()).append(" ");
        } else if (TextUtils.isEmpty(item.province) && !TextUtils.isEmpty(item.district)) {
            addressBuilder.append(item.district.trim()).append(" ");

        }
        if (!TextUtils.isEmpty(item.address)) {
            addressBuilder.append(item.address);
        }
        viewHolder.addressView.setText(addressBuilder.toString());
        // The position travels on the button tag, so the shared click code can find this row's
        // address.
        viewHolder.editButton.setTag(i);
        viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the row position back from the tag set during binding.
                int tag = Integer.parseInt(String.valueOf(view.getTag()));
              if (listener!=null){
                  AddressesListRes.Address address = getAddress(tag);
                  MyAddressActivity.AddressEditCallback callback = (MyAddressActivity.AddressEditCallback) listener;
                  MyAddressActivity activity = callback.activity;
                  AthenaImpl.getInstance(activity).addressEditCl();
                  Intent intent = new Intent(callback.activity, EditAddressActivity.class);
                  // title carries a string resource id rather than text, and address carries the
                  // selected address object.
                  intent.putExtra("title", R.string.xn_address_edit);
                  intent.putExtra("address", address);
                  activity.startActivityForResult(intent, activity.editRequestCode);
              }
            }
        });

        return view;


    }
}
