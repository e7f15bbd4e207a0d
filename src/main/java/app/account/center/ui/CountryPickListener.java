/*
 * Opens CountrySelectActivity when the dialing code of the phone input is tapped. It passes the
 * presenter's current country code under "countryCode" and starts the activity for a result with
 * the activity's countryRequestCode, so the choice returns to EditAddressActivity.
 */
package app.account.center.ui;

import android.content.Intent;

import com.transsion.xuanniao.account.center.view.EditAddressActivity;
import com.transsion.xuanniao.account.comm.widget.PhoneInput;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;

public class CountryPickListener implements PhoneInput.InputListener {
    public final EditAddressActivity activity;

    public CountryPickListener(EditAddressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCcClick() {
        Intent intent=new Intent(activity,CountrySelectActivity.class);
        intent.putExtra("countryCode",activity.presenter.getCountryCode());
        activity.startActivityForResult(intent,activity.countryRequestCode);
    }
}
