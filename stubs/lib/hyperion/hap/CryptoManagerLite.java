// Stand-in for the hap key manager: EC key pairs made with java.security and kept encoded in SharedPreferences.
package hyperion.hap;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;

public class CryptoManagerLite implements ICryptoManager {
    public static final Companion Companion = new Companion();

    public final SharedPreferences prefs;

    public CryptoManagerLite(Context context) {
        prefs = context.getSharedPreferences("hap_crypto", Context.MODE_PRIVATE);
    }

    // Makes a P-256 key pair under alias, replacing any before (every type is served with this curve)
    @Override
    public void generateKey(String alias, int type) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            KeyPair pair = generator.generateKeyPair();
            prefs.edit()
                    .putString(alias + ".public", Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP))
                    .putString(alias + ".private", Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP))
                    .commit();
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
    }

    // X.509 encoding of the public key, null when alias has none
    @Override
    public byte[] exportKey(String alias) {
        String encoded = prefs.getString(alias + ".public", null);
        return encoded == null ? null : Base64.decode(encoded, Base64.NO_WRAP);
    }

    // SHA256withECDSA signature with the private key of alias, null when alias has none
    @Override
    public byte[] sign(String alias, byte[] data) {
        String encoded = prefs.getString(alias + ".private", null);
        if (encoded == null) {
            return null;
        }
        try {
            PrivateKey key = KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(encoded, Base64.NO_WRAP)));
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(key);
            signature.update(data);
            return signature.sign();
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
            return null;
        }
    }

    public static final class Companion {
        public CryptoManagerLite getInstance(Context context) {
            return new CryptoManagerLite(context);
        }
    }
}
