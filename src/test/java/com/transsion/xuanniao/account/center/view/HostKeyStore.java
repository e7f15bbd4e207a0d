/*
 * Registers a JCA provider named "AndroidKeyStore" so that code asking for that key store and its
 * RSA generator runs on a plain JVM. Generator makes an ordinary RSA pair and files it in the
 * static KEYS map under the alias read from the spec. Store answers lookups from the same map,
 * returning the private key and a minimal certificate around the public key. install() replaces
 * any provider of that name and clears KEYS, so each test that calls it starts with no keys.
 */
package com.transsion.xuanniao.account.center.view;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;

// The host's Android key store, which a JVM lacks: RSA pairs kept in memory under their alias.
public class HostKeyStore extends Provider {
    /**
     * Static, so every Generator and Store instance shares it, and entries outlive activities
     * until install() runs again.
     */
    static final HashMap<String, KeyPair> KEYS = new HashMap<>();

    public HostKeyStore() {
        // The name has to be "AndroidKeyStore" because the JCA selects providers by that name.
        super("AndroidKeyStore", 1.0, "host key store");
        // Service entries map a type and algorithm to a class name that the JCA instantiates
        // reflectively; that is why Generator and Store are public static classes with no-arg
        // constructors.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.RSA", Generator.class.getName());
    }

    public static void install() {
        // Security.addProvider adds nothing and returns -1 when a provider of the same name is
        // already present, so the old one is removed first.
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new HostKeyStore());
        KEYS.clear();
    }

    public static class Generator extends KeyPairGeneratorSpi {
        String alias;

        /**
         * The key size is ignored; generateKeyPair always makes 1024-bit keys.
         */
        @Override
        public void initialize(int keysize, SecureRandom random) {
        }

        @Override
        public void initialize(AlgorithmParameterSpec spec, SecureRandom random) {
            try {
                // Any spec exposing a public getKeystoreAlias() works. Any other spec, a null spec
                // or a failure inside the call ends up as IllegalArgumentException.
                alias = (String) spec.getClass().getMethod("getKeystoreAlias").invoke(spec);
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                KeyPair pair = generator.generateKeyPair();
                // Generating again under an existing alias replaces the earlier pair. Without a
                // prior initialize(spec), the alias is null, and HashMap accepts that as a key.
                KEYS.put(alias, pair);
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            // The password is ignored; an unknown alias gives null.
            return KEYS.containsKey(alias) ? KEYS.get(alias).getPrivate() : null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            if (!KEYS.containsKey(alias)) return null;
            final PublicKey key = KEYS.get(alias).getPublic();
            // A new certificate is built on each call; its encoding is just the public key's
            // encoding, and verify accepts anything.
            return new Certificate("X.509") {
                public byte[] getEncoded() { return key.getEncoded(); }
                public void verify(PublicKey k) { }
                public void verify(PublicKey k, String provider) { }
                public String toString() { return "host key " + alias; }
                public PublicKey getPublicKey() { return key; }
            };
        }

        /**
         * There is nothing to load, since all state lives in KEYS.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override
        public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override
        public int engineSize() { return KEYS.size(); }
        @Override
        public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override
        public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override
        public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override
        public Date engineGetCreationDate(String alias) { return null; }
        @Override
        public String engineGetCertificateAlias(Certificate cert) { return null; }
        /**
         * Writes through the KeyStore API are ignored, so within this provider keys reach KEYS
         * only through Generator.generateKeyPair.
         */
        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { }
        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { }
        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) { }
        @Override
        public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override
        public void engineStore(OutputStream stream, char[] password) { }
    }
}
