/*
 * Wraps an encrypted, signed response. responseData is Base64 ciphertext: checkSign verifies it
 * against responseSign, and dataJson decrypts it with AES. isSafe then compares the verifyId
 * inside the decrypted JSON with the expected one.
 */
package com.transsion.xuanniao.account.model.data;

import app.account.email.AccountUtils;
import app.account.storage.CipherParams;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptRes implements Serializable {
    public String responseData;
    public String responseSign;

    /**
     * True only when both fields are set, the SHA-256 digest of the decoded responseData verifies
     * against responseSign with Key.PUBLIC_KEY, and nothing throws. Any exception gives false. The
     * digest covers the ciphertext bytes, not the decrypted JSON.
     */
    public boolean checkSign() {
        if (!TextUtils.isEmpty(responseData) && !TextUtils.isEmpty(responseSign)) {
            try {
                byte[] responseByte = AccountUtils.base64Decode(responseData);
                byte[] digest = null;
                try {
                    MessageDigest alg = MessageDigest.getInstance("SHA-256");
                    alg.update(responseByte);
                    digest = alg.digest();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                return AccountUtils.verifySignature(digest, responseSign, Key.PUBLIC_KEY);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Accepts empty input and JSON without a verifyId. Otherwise the JSON's verifyId must exactly
     * equal the expected one, so a null verifyId argument fails.
     */
    public boolean isSafe(String decryptedJson, String verifyId) {
        if (TextUtils.isEmpty(decryptedJson)) return true;

        BaseEncryptRes baseEncryptRes = new Gson().fromJson(decryptedJson, BaseEncryptRes.class);
        if (TextUtils.isEmpty(baseEncryptRes.verifyId)) return true;

        return TextUtils.equals(baseEncryptRes.verifyId, verifyId);
    }

    /**
     * Decrypts the decoded responseData with AES-CBC and PKCS5 padding, using the caller's key and
     * IV. A null cipherParams, or any failure such as a wrong key that breaks the padding, returns
     * "".
     */
    public String dataJson(CipherParams cipherParams) {
        if (cipherParams == null) return "";
        try {
            byte[] encByte = AccountUtils.base64Decode(responseData);
            byte[] desByte = null;
            try {
                SecretKeySpec key = new SecretKeySpec(cipherParams.key, "AES");
                IvParameterSpec iv = new IvParameterSpec(cipherParams.iv);
                Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                c.init(Cipher.DECRYPT_MODE, key, iv);
                desByte = c.doFinal(encByte);
            } catch (Exception e) {
                // The exception is rethrown to the outer catch, which prints it and falls through
                // to the empty result.
                throw new RuntimeException(e.getMessage());
            }

            // Bytes are decoded with the platform default charset.
            return new String(desByte);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
