/*
 * Opens the country selector when the country-code area of the phone input is tapped.
 */
package account.bind.phone.listener;

import android.content.Intent;

import com.transsion.xuanniao.account.bind.phone.view.BindingPhoneActivity;
import com.transsion.xuanniao.account.comm.widget.PhoneInput;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;

public class PhoneInputListener implements PhoneInput.InputListener {
    public final BindingPhoneActivity activity;

    public PhoneInputListener(BindingPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCcClick() {
        Intent intent = new Intent(this.activity, CountrySelectActivity.class);
        // The current code goes along as the "countryCode" extra, and the result returns to the
        // activity under its own requestCode.
        intent.putExtra("countryCode", this.activity.presenter.getCountryCode());
        this.activity.startActivityForResult(intent, this.activity.requestCode);
    }
}
