/*
 * Pick callback that carries the country select screen to the adapter, which casts to this type to
 * set the result and finish.
 */
package app.login.country;

import com.transsion.xuanniao.account.login.view.CountrySelectActivity;

public class CountrySelectBridge implements CountryAdapter.CountryPickCallback {

    public final CountrySelectActivity activity;

    public CountrySelectBridge(CountrySelectActivity activity) {
        this.activity = activity;
    }
}
