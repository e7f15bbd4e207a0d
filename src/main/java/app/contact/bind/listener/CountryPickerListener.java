/*
 * Opens the country selection screen when the phone input's country code is tapped. It passes the
 * presenter's current code as the "countryCode" extra and waits for a result under the activity's
 * requestCode.
 */
package app.contact.bind.listener;

import android.content.Intent;

import com.transsion.xuanniao.account.bind.contact.view.BindingEmergencyContactActivity;
import com.transsion.xuanniao.account.comm.widget.PhoneInput;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;

public class CountryPickerListener implements PhoneInput.InputListener {

    public final BindingEmergencyContactActivity activity;

    public CountryPickerListener(BindingEmergencyContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCcClick() {
        Intent intent = new Intent(activity, CountrySelectActivity.class);
        // getCountryCode falls back to the device's country data when no code is set, so the extra
        // is filled even on first use.
        intent.putExtra("countryCode", activity.presenter.getCountryCode());
        activity.startActivityForResult(intent, activity.requestCode);
    }
}
