/*
 * List adapter over the CountryData countries, showing each country's localized name, its dialing
 * code and a radio button. Selection lives in each Country's isSelected flag. matchSelection
 * presets it from a code or a name. selectAt moves it to one row, refreshes the list and, when a
 * pick callback is set, returns the chosen code and localized name as the country select screen's
 * result. hideCode and highlightSelected only change how rows are drawn.
 */
package app.login.country;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.model.data.CountryData;

import java.util.ArrayList;

public class CountryAdapter extends BaseAdapter {

    /**
     * The isSelected flags are written directly on these Country objects.
     */
    public ArrayList<CountryData.Country> countries;
    public CountryPickCallback pickCallback;
    public Context context;
    public BidiFormatter bidiFormatter;
    /**
     * When true, the code view keeps its space but is hidden (INVISIBLE, not GONE).
     */
    public boolean hideCode = false;
    /**
     * Stays false until selectAt changes the selection, so a country preset by matchSelection
     * shows a checked radio but the normal page background.
     */
    public boolean highlightSelected = false;

    /**
     * Country selected callback
     */
    public interface CountryPickCallback {
    }

    public CountryAdapter(Context context) {
        this.context = context;
        this.countries = CountryData.getCountries();
        bidiFormatter = BidiFormatter.getInstance();
    }

    @Override
    public int getCount() {
        return countries != null ? countries.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return countries != null ? countries.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        CountryViewHolder holder;
        // New rows cache their child views in a holder stored as the view tag, so recycled rows
        // skip the findViewById lookups.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.xn_item_country, null, false);
            holder = new CountryViewHolder();
            holder.nameView = contentView.findViewById(R.id.name);
            holder.codeView = contentView.findViewById(R.id.code);
            holder.radioView = contentView.findViewById(R.id.radio);
            holder.contentView = contentView.findViewById(R.id.content);
            contentView.setTag(holder);
        }

        holder = (CountryViewHolder) contentView.getTag();
        CountryData.Country country = countries.get(position);
        holder.nameView.setText(CountryData.getCountryName(context, country.name));
        if (hideCode) {
            holder.codeView.setVisibility(View.INVISIBLE);
        } else {
            // Wrapped as left-to-right so the plus sign stays in front of the digits in
            // right-to-left locales, e.g. "+" followed by "234".
            holder.codeView.setText(bidiFormatter.unicodeWrap("+" + country.code, TextDirectionHeuristics.LTR));
            holder.codeView.setVisibility(View.VISIBLE);
        }
        holder.contentView.setBackgroundColor(context.getColor(country.isSelected && highlightSelected ? R.color.xn_list_selected : R.color.xn_page_bg));
        holder.radioView.setChecked(country.isSelected);
        holder.radioView.setTag(position);
        // A fresh listener on each bind captures this row's position, so a recycled row never
        // keeps an old index.
        holder.radioView.setOnClickListener((v) -> selectAt(position));
        return contentView;
    }

    /**
     * Sets exactly the tapped flag and clears all others. Tapping the row that is already selected
     * skips the refresh but still returns the result.
     */
    public void selectAt(int position) {
        if (!countries.get(position).isSelected) {
            for (int i = 0; i < countries.size(); i++) {
                countries.get(i).isSelected = position == i;
            }
            highlightSelected = true;
            notifyDataSetChanged();
        }
        if (pickCallback != null) {
            // The result is returned through the hosting country select screen
            CountrySelectBridge bridge = (CountrySelectBridge) pickCallback;
            CountryData.Country country = (CountryData.Country) bridge.activity.adapter.getItem(position);
            Intent intent = new Intent();
            intent.putExtra("key_cc", country.code);
            intent.putExtra("key_name", CountryData.getCountryName(bridge.activity, country.name));
            // Returns RESULT_OK with key_cc and key_name extras, then closes the screen.
            bridge.activity.setResult(Activity.RESULT_OK, intent);
            bridge.activity.finish();
        }
    }

    /**
     * A non-empty name takes precedence over mcc. For example, with mcc "234" and an empty name,
     * only countries whose code equals "234" end up selected. With both empty the flags are
     * untouched, and the list is not refreshed here.
     */
    public void matchSelection(String mcc, String name) {
        if (TextUtils.isEmpty(mcc) && TextUtils.isEmpty(name)) {
            return;
        }
        if (TextUtils.isEmpty(name)) {
            for (int i = 0; i < countries.size(); i++) {
                countries.get(i).isSelected = mcc.equals(countries.get(i).code);
            }
        } else {
            for (int i = 0; i < countries.size(); i++) {
                countries.get(i).isSelected = name.equals(countries.get(i).name);
            }
        }
    }

    public class CountryViewHolder {
        public TextView nameView;
        public TextView codeView;
        public RadioButton radioView;
        public RelativeLayout contentView;
    }
}
