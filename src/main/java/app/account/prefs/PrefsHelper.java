/*
 * Wraps one private SharedPreferences file with a lazily created editor: beginEdit creates it
 * once, later puts reuse it, and flush applies the staged changes asynchronously.
 */
package app.account.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public PrefsHelper(Context context, String prefName) {
        this.prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public void flush() {
        if (this.editor != null) {
            this.editor.apply();
        }
    }

    public void beginEdit() {
        if (this.editor == null) {
            this.editor = this.prefs.edit();
        }
    }
}
