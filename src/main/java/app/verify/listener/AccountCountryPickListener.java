/*
 * Opens the country picker when the country-code area of the account input is tapped, seeding it
 * with the presenter's current code as the "countryCode" extra.
 */
package app.verify.listener;

import android.content.Intent;

import com.transsion.xuanniao.account.comm.widget.AccountInput;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;
import com.transsion.xuanniao.account.verify.view.VerifyAccountActivity;

public class AccountCountryPickListener implements AccountInput.InputListener {

    public final VerifyAccountActivity activity;

    public AccountCountryPickListener(VerifyAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCcClick() {
        Intent intent = new Intent(this.activity, CountrySelectActivity.class);
        intent.putExtra("countryCode", this.activity.presenter.getCountryCode());
        // The picker's result is delivered to the activity's onActivityResult, tagged with
        // countryCodeRequestCode.
        this.activity.startActivityForResult(intent, this.activity.countryCodeRequestCode);
    }
}
