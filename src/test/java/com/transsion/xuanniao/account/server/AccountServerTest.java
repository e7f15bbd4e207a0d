package com.transsion.xuanniao.account.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

import org.junit.Test;

// The -crypt envelope, built with JDK crypto the way CommReq/EncryptRes do, against the server stand-in
public class AccountServerTest {

    @Test
    public void encryptedPasswordLoginRoundTrip() throws Exception {
        AccountServer server = new AccountServer().start();
        try {
            server.addAccount("86-13800000000", null, "secret1");
            PublicKey pub = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(server.publicKey())));
            byte[] device = KeyPairGenerator.getInstance("EC").generateKeyPair().getPublic().getEncoded();
            String keyId = AccountServer.hex(MessageDigest.getInstance("SHA-256").digest(device));
            assertEquals(200, post(server, "/sdk/config/apply-key", AccountServer.obj("keyId", keyId,
                    "publicKey1061", AccountServer.b64(device))).statusCode());

            byte[] key = KeyGenerator.getInstance("AES").generateKey().getEncoded(), iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] keyIv = new byte[32];
            System.arraycopy(key, 0, keyIv, 0, 16);
            System.arraycopy(iv, 0, keyIv, 16, 16);
            String plain = AccountServer.obj("phone", "86-13800000000", "extraInfo", 1.0,
                    "password", AccountServer.b64(rsa(pub, "secret1".getBytes()))).toString();
            JsonObject env = AccountServer.obj("keyId", keyId, "signTime", System.currentTimeMillis(),
                    "data", Base64.getMimeEncoder().encodeToString(AccountServer.aes(Cipher.ENCRYPT_MODE, key, iv, plain.getBytes())),
                    "requestKey", AccountServer.b64(rsa(pub, keyIv)), "requestSign", "");
            HttpResponse<String> res = post(server, "/sdk/login/login-by-password-with-captcha-crypt", env);
            assertEquals(res.body(), 200, res.statusCode());

            JsonObject out = JsonParser.parseString(res.body()).getAsJsonObject();
            byte[] ct = Base64.getMimeDecoder().decode(out.get("responseData").getAsString());
            Signature sig = Signature.getInstance("MD5withRSA");
            sig.initVerify(pub);
            sig.update(MessageDigest.getInstance("SHA-256").digest(ct));
            assertTrue(sig.verify(Base64.getMimeDecoder().decode(out.get("responseSign").getAsString())));
            JsonObject login = JsonParser.parseString(new String(AccountServer.aes(Cipher.DECRYPT_MODE, key, iv, ct))).getAsJsonObject();
            assertEquals("86-13800000000", login.getAsJsonObject("account").get("phone").getAsString());
            assertNotNull(login.getAsJsonObject("token").get("accessToken"));
        } finally {
            server.stop();
        }
    }

    static byte[] rsa(PublicKey pub, byte[] in) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.ENCRYPT_MODE, pub);
        return c.doFinal(in);
    }

    static HttpResponse<String> post(AccountServer server, String path, JsonObject body) throws Exception {
        HttpRequest req = HttpRequest.newBuilder(URI.create(server.host() + path))
                .header("Content-Type", "application/json; charset=utf-8")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
        return HttpClient.newHttpClient().send(req, HttpResponse.BodyHandlers.ofString());
    }
}
