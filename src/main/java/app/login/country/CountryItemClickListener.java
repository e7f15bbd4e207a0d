/*
 * Forwards a tap on a row of the country list to the adapter's selectAt. That call marks the row
 * selected and, with a pick callback set, returns it as the screen's result.
 */
package app.login.country;

import android.view.View;
import android.widget.AdapterView;

import com.transsion.xuanniao.account.login.view.CountrySelectActivity;

public class CountryItemClickListener implements AdapterView.OnItemClickListener {

    public final CountrySelectActivity activity;

    public CountryItemClickListener(CountrySelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.adapter.selectAt(position);
    }
}
