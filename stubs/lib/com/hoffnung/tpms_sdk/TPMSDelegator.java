// Stand-in for the TPMS settings-sync SDK: only its result callback is used by the app.
package com.hoffnung.tpms_sdk;

public class TPMSDelegator {

    public interface Callback {
        void onSuccess();

        void onFail(int code);
    }
}
