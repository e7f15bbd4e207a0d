/*
 * Opens the country picker when the country code part of the account input is tapped. It logs the
 * click with the current code, then starts CountrySelectActivity for a result, passing the
 * presenter's current code and name. Finally it logs that the picker was shown.
 */
package app.login.country;

import android.content.Intent;

import com.transsion.xuanniao.account.comm.widget.AccountInput;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import tech.palm.lib.athena.AthenaImpl;

public class CountryChangeListener implements AccountInput.InputListener {

    public final LoginActivity activity;

    public CountryChangeListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCcClick() {
        AthenaImpl.getInstance(activity).modifyMccCl(activity.presenter.getCountryCode());
        Intent intent = new Intent(activity, CountrySelectActivity.class);
        intent.putExtra("countryCode", activity.presenter.getCountryCode());
        intent.putExtra("countryName", activity.presenter.countryName);
        // The chosen country comes back to the login activity under countryRequestCode.
        activity.startActivityForResult(intent, activity.countryRequestCode);
        AthenaImpl.getInstance(activity).modifyMccShow();
    }
}
