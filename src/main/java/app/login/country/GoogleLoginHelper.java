/*
 * Starts Google sign-in for a result. It builds the GoogleSignInClient once on first use and
 * reuses it on later calls.
 */
package app.login.country;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public class GoogleLoginHelper {

    public GoogleSignInClient client;

    public void signIn(int requestCode, Activity activity) {
        if (client == null) {
            try {
                ApplicationInfo appInfo = activity.getPackageManager()
                        .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                // The server client id is read from the manifest meta-data key
                // com.google.server.clientId and requested as the ID token audience, along with
                // the email.
                String googleId = appInfo.metaData.getString("com.google.server.clientId");
                Log.d("com.palm.id.log", "googleId:" + googleId);
                GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(googleId)
                        .requestEmail()
                        .build();
                client = GoogleSignIn.getClient(activity, options);
            } catch (Exception e) {
                Log.d("com.palm.id.log", e.getMessage());
                e.printStackTrace();
            }
        }
        // The sign-in result arrives in the activity's onActivityResult under requestCode.
        activity.startActivityForResult(client.getSignInIntent(), requestCode);
    }
}
