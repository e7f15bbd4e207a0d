/*
 * Wraps an outgoing request object in an encrypted, signed envelope. generateReq turns the request
 * into a map, stamps signTime into it, and AES-CBC encrypts the JSON with the caller's key and iv
 * into data. It RSA-encrypts the key followed by the iv into requestKey, signs the ciphertext into
 * requestSign, and takes keyId from the store. When the account store is not available, the
 * original request is returned untouched, so callers receive either a CommReq or their own object.
 */
package com.transsion.xuanniao.account.model.data;

import app.account.storage.CipherParams;
import app.account.storage.StoreBackend;
import app.account.storage.AccountStore;

import android.content.Context;
import android.util.Base64;

import com.google.android.gms.common.util.Base64Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import hyperion.hap.CryptoManagerLite;
import hyperion.hap.ICryptoManager;

import java.io.Serializable;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CommReq implements Serializable {
    public String keyId;
    public long signTime;
    public String data;
    public String requestKey;
    public String requestSign;

    public static Object generateReq(Context context, CipherParams cipherParams, Object req) throws Exception {
        AccountStore store = AccountStore.Holder.INSTANCE;
        // Every step below runs only while the store reports available; otherwise nothing is
        // encrypted or signed.
        if (store.available) {
            // Numbers keep their written form (1 stays 1, not 1.0) through the map below.
            Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER).create();
            CommReq commReq = new CommReq();
            // The local clock is shifted by key_time_diff from AccountPrefs (0 if never stored).
            // For example, a clock of 1000000 ms with a stored diff of -2000 gives a signTime of
            // 998000.
            commReq.signTime = System.currentTimeMillis() + context.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).getLong("key_time_diff", 0L);
            // The JSON round trip flattens the request's fields into a map, so signTime travels
            // inside the encrypted body alongside them, and also stays outside in the envelope.
            HashMap<String, String> map = gson.fromJson(gson.toJson(req), HashMap.class);
            map.put("signTime", String.valueOf(commReq.signTime));
            String obj = gson.toJson(map);
            // AES-encrypt the request body with the session key and iv
            byte[] reqByte;
            try {
                SecretKeySpec keySpec = new SecretKeySpec(cipherParams.key, "AES");
                IvParameterSpec ivSpec = new IvParameterSpec(cipherParams.iv);
                Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                aesCipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
                reqByte = aesCipher.doFinal(obj.getBytes());
            } catch (Exception e) {
                // Any cipher setup or encryption failure is rethrown as an unchecked
                // RuntimeException that carries only the original message.
                throw new RuntimeException(e.getMessage());
            }
            commReq.data = Base64Utils.encode(reqByte);
            // Key followed by iv, wrapped with the server's RSA public key
            byte[] keyIvByte = new byte[cipherParams.key.length + cipherParams.iv.length];
            System.arraycopy(cipherParams.key, 0, keyIvByte, 0, cipherParams.key.length);
            System.arraycopy(cipherParams.iv, 0, keyIvByte, cipherParams.key.length, cipherParams.iv.length);
            // Key.PUBLIC_KEY is decoded and parsed as an X.509-encoded RSA public key.
            byte[] publicKey = Base64.decode(Key.PUBLIC_KEY.getBytes(), Base64.DEFAULT);
            RSAPublicKey pubKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            // RSA with PKCS#1 v1.5 padding accepts at most the modulus size minus 11 bytes of
            // input, so the key plus iv must fit within that.
            byte[] keyByte = cipher.doFinal(keyIvByte);
            commReq.requestKey = Base64.encodeToString(keyByte, Base64.NO_WRAP);
            StoreBackend backend = store.backend;
            String requestSign;
            // The signature covers the AES ciphertext bytes, not the plaintext or the Base64 text.
            // With no backend or a null signature, requestSign is left empty instead of failing.
            if (backend != null) {
                ICryptoManager cryptoManager = CryptoManagerLite.Companion.getInstance(context.getApplicationContext());
                byte[] requestSignBytes = cryptoManager.sign("signatureAlias", reqByte);
                if (requestSignBytes != null) {
                    requestSign = Base64.encodeToString(requestSignBytes, Base64.NO_WRAP);
                } else {
                    requestSign = "";
                }
            } else {
                requestSign = "";
            }
            commReq.requestSign = requestSign;
            // keyId is whatever store.getSignatureHash returns for this context.
            commReq.keyId =  store.getSignatureHash(context) ;
            return commReq;
        }
        return req;
    }

}
