/*
 * Shows a searchable list of countries, with the entry matching the countryCode and countryName
 * extras pre-selected and scrolled into view. A search field in a custom action bar view refilters
 * the list on every text change and carries the current selection over by name. The notShowCode
 * extra both hides codes in the adapter and changes the search hint. Item clicks and picks go to
 * the list listener and the adapter's pickCallback, which both receive this activity.
 */
package com.transsion.xuanniao.account.login.view;

import app.login.country.CountryAdapter;
import app.login.country.CountryItemClickListener;
import app.login.country.CountrySelectBridge;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.model.data.CountryData;

import java.util.ArrayList;

public class CountrySelectActivity extends BaseActivity {
  public ArrayList<CountryData.Country> countries;
  public CountryAdapter adapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.xn_activity_country_select);
    // Full list, kept unchanged as the source for every filter pass.
    countries = CountryData.getCountries();
    initActionBar();
    ListView listView = findViewById(R.id.listView);
    adapter = new CountryAdapter(this);
    // Set before matchSelection and setAdapter so that the first render already uses it.
    adapter.hideCode = getIntent().getBooleanExtra("notShowCode", false);
    adapter.matchSelection(getIntent().getStringExtra("countryCode"), getIntent().getStringExtra("countryName"));
    listView.setAdapter(adapter);
    // Finds the first selected entry; with none selected the loop ends at the list size, e.g. 5
    // for a list of 5 entries.
    int pos = 0;
    for (; pos < adapter.countries.size(); pos++) {
      if (adapter.countries.get(pos).isSelected) break;
    }
    // Falls back to the first entry when nothing is selected
    if (pos >= adapter.countries.size()) pos = 0;
    listView.setSelection(pos);
    listView.setOnItemClickListener(new CountryItemClickListener(this));
    adapter.pickCallback = new CountrySelectBridge(this);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
    }

    return super.onOptionsItemSelected(item);
  }

  public final void initActionBar() {
    // The mask clears the title and home icon and sets custom-view mode, so only the search layout
    // shows next to the Up arrow.
    getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM |
            ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
    getActionBar().setDisplayHomeAsUpEnabled(true);
    getActionBar().setCustomView(R.layout.os_actionbar_title_search_layout);
    AutoCompleteTextView searchEdit = getActionBar().getCustomView().findViewById(R.id.text_search);
    ImageView deleteAllBtn = getActionBar().getCustomView().findViewById(R.id.img_delete_all);

    if (getIntent().getBooleanExtra("notShowCode", false)) {
      searchEdit.setHint(getString(R.string.xn_country_region_hint));
    } else {
      searchEdit.setHint(getString(R.string.xn_country_hint));
    }
    searchEdit.setEllipsize(TextUtils.TruncateAt.END);
    searchEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The count test always passes, so only the trimmed text decides: "  " hides the clear
        // button and " a" shows it.
        if (count >= 0 && s.toString().trim().length() > 0) {
          deleteAllBtn.setVisibility(View.VISIBLE);
        } else {
          deleteAllBtn.setVisibility(View.GONE);
        }

        if (adapter != null) {
          ArrayList<CountryData.Country> filterList = filterData(s.toString());
          // The selection is read from the list currently shown before it is replaced, then
          // restored in the new list by name alone, with code passed as null.
          String selectedName = null;
          for (int i = 0; i < adapter.countries.size(); i++) {
            if (adapter.countries.get(i).isSelected) {
              selectedName = adapter.countries.get(i).name;
              break;
            }
          }
          // A fresh list is built every time, so the adapter never shares the full countries list
          // even when filterData returns that list itself.
          adapter.countries = new ArrayList<>();
          adapter.countries.addAll(filterList);
          adapter.matchSelection(null, selectedName);
          adapter.notifyDataSetChanged();
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });

    // Clearing the text fires onTextChanged with an empty string, which restores the full list.
    deleteAllBtn.setOnClickListener(v -> searchEdit.setText(""));
  }

  /**
   * An empty filter returns the full list itself rather than a copy. Otherwise, ignoring case, a
   * country matches when its localized name contains the text anywhere, or its raw name or code
   * starts with it. For example, "an" matches a localized name containing "an" anywhere, but a raw
   * name only if it starts with "an".
   */
  private ArrayList<CountryData.Country> filterData(String filterStr) {
    ArrayList<CountryData.Country> filterList;
    if (TextUtils.isEmpty(filterStr)) {
      filterList = countries;
    } else {
      filterList = new ArrayList<>();
      for (CountryData.Country country : countries) {
        if (CountryData.getCountryName(this, country.name).toLowerCase().contains(filterStr.toLowerCase()) ||
                country.name.toLowerCase().startsWith(filterStr.toLowerCase()) ||
                country.code.toLowerCase().startsWith(filterStr.toLowerCase())) {
          filterList.add(country);
        }
      }
    }
    return filterList;
  }
}
