/*
 * Launches the country picker from the phone input's country-code area, passing the presenter's
 * current code as the "countryCode" extra.
 */
package app.verify.listener;

import android.content.Intent;

import com.transsion.xuanniao.account.comm.widget.PhoneInput;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;
import com.transsion.xuanniao.account.verify.view.VerifyPhoneActivity;

public class PhoneCountryPickListener implements PhoneInput.InputListener {

    public final VerifyPhoneActivity activity;

    public PhoneCountryPickListener(VerifyPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCcClick() {
        Intent intent = new Intent(this.activity, CountrySelectActivity.class);
        intent.putExtra("countryCode", this.activity.presenter.getCountryCode());
        // The result reaches the activity's onActivityResult, tagged with its requestCode field.
        this.activity.startActivityForResult(intent, this.activity.requestCode);
    }
}
