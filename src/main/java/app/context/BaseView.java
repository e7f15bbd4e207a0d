/*
 * Interface for any view that can hand back the Context it runs in.
 */
package app.context;

import android.app.Activity;
import android.content.Context;

public interface BaseView {

    Context getContext();

    // The other names presenters ask for the hosting activity by
    default Activity getActivity() { return (Activity) getContext(); }
    default Activity getHostActivity() { return (Activity) getContext(); }
    default Context getHostContext() { return getContext(); }
    default Context getActivityContext() { return getContext(); }
}
