/*
 * These tests open a request envelope the way the server would. The RSA-wrapped session key is
 * recovered with AccountServer's private key, the body is AES-CBC decrypted with that key and
 * parsed, and the key id is recomputed from the device key. A second test builds the cloud-config
 * request with a null Context.
 */
package com.transsion.xuanniao.account.model.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.transsion.xuanniao.account.server.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.account.storage.AccountStore;
import app.account.storage.CipherParams;
import hyperion.hap.CryptoManagerLite;

@RunWith(RobolectricTestRunner.class)
public class CommReqTest {

    // The envelope carries the session key for the server's key, the body sealed with it, the
    // device key's id and a signTime shifted by the stored clock offset.
    @Test
    public void sealsTheBodyForTheServer() throws Exception {
        AccountServer server = AccountServer.shared(); // its key is the app's Key.PUBLIC_KEY
        Context context = RuntimeEnvironment.getApplication();
        // An offset of -60 000 ms, so signTime must fall within the call's wall-clock span moved
        // back one minute.
        context.getSharedPreferences("AccountPrefs", 0).edit().putLong("key_time_diff", -60_000L).commit();
        CipherParams session = AccountStore.Holder.INSTANCE.getCipherParams();
        LoginByCodeReq req = new LoginByCodeReq();
        req.setPhone("86-13800000001");
        req.setExtraInfo(1);
        long before = System.currentTimeMillis();

        CommReq env = (CommReq) CommReq.generateReq(context, session, req);

        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, server.keys.getPrivate());
        // The RSA plaintext is the session key followed by the IV; the IV is the last 16 bytes,
        // one AES block.
        byte[] keyIv = rsa.doFinal(Base64.getDecoder().decode(env.requestKey));
        assertArrayEquals(session.key, Arrays.copyOf(keyIv, keyIv.length - 16));
        assertArrayEquals(session.iv, Arrays.copyOfRange(keyIv, keyIv.length - 16, keyIv.length));
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(session.key, "AES"), new IvParameterSpec(session.iv));
        // The MIME decoder skips line separators that the basic Base64 decoder rejects.
        String plain = new String(aes.doFinal(Base64.getMimeDecoder().decode(env.data)));
        Map<?, ?> body = new Gson().fromJson(plain, Map.class);
        // Gson's Map parsing turns numbers into doubles, so the raw element is checked: "1" means
        // extraInfo went out as the number 1, not 1.0 or a quoted string.
        assertEquals("1", JsonParser.parseString(plain).getAsJsonObject().get("extraInfo").toString());
        assertEquals("86-13800000001", body.get("phone"));
        // signTime travels in the sealed body as a string and must match the envelope's own value.
        assertEquals(String.valueOf(env.signTime), body.get("signTime"));
        assertTrue(env.signTime >= before - 60_000L && env.signTime <= System.currentTimeMillis() - 60_000L);
        byte[] deviceKey = CryptoManagerLite.Companion.getInstance(context).exportKey("signatureAlias");
        // keyId is the SHA-256 of the exported signatureAlias key in lowercase hex; %064x keeps
        // leading zeros, so 32 bytes always give 64 digits.
        assertEquals(String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(deviceKey))), env.keyId);
    }

    // Without a context the cloud-config request is still built, as mcc and language are.
    @Test
    public void buildsConfigRequestWithoutContext() {
        assertEquals("none", ConfigReq.generateReq(null).network);
    }
}
