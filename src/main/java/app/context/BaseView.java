/*
 * Interface for any view that can hand back the Context it runs in.
 */
package app.context;

import android.app.Activity;
import android.content.Context;

public interface BaseView {

    Context getContext();

    default Activity getActivity() { return (Activity) getContext(); }
}
