/*
 * Contract for a screen that shows an emergency entry and hears when a fingerprint is bound or
 * unbound.
 */
package account.presenter.view;

import com.transsion.xuanniao.account.model.data.EmergencyListRes;

import app.context.BaseView;

public interface EmergencyView extends BaseView {
    void showEmergency(EmergencyListRes.Emergency emergency);
    void onFingerprintUnbound();
    void onFingerprintBound(String finger);
}
