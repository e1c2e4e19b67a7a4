/*
 * Installs an in-memory JCA provider named "AndroidKeyStore" before the real application starts.
 * App code that asks for that keystore or for an AES key generator then gets Store and Generator.
 * Generator creates a random key under the alias taken from its spec, and Store reads the same
 * static map, so a key generated once is found by every later lookup.
 */
package com.aliyun.iot.demo;

import com.aliyun.iot.ilop.demo.DemoApplication;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the device's Android Keystore, under Robolectric only (which has none): the app as the manifest
 * names it, after installing a JCA provider "AndroidKeyStore" that keeps generated AES keys in memory by alias.
 * It names no Android class, since the provider outlives the Robolectric sandbox that installs it.
 */
public class KeystoreTestApplication extends DemoApplication {
    /**
     * Static, and shared by every Store and Generator instance JCA creates. Nothing clears it, so
     * keys persist for as long as this class stays loaded.
     */
    static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

    @Override
    public void onCreate() {
        // An anonymous subclass, because Provider's constructor is protected.
        Provider provider = new Provider("AndroidKeyStore", "1.0", "in-memory keystore") {};
        // JCA creates these classes by name through reflection, so both must stay public and
        // static with no-argument constructors.
        provider.put("KeyStore.AndroidKeyStore", Store.class.getName());
        provider.put("KeyGenerator.AES", Generator.class.getName());
        Security.addProvider(provider); // does nothing where one is installed already
        // The provider is installed before super.onCreate, so code that runs during the app's
        // startup already finds the keystore.
        super.onCreate();
    }

    public static class Generator extends KeyGeneratorSpi {
        private String alias;

        @Override
        protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
            try {
                // Reads the alias by calling getKeystoreAlias reflectively, which works with the
                // platform's KeyGenParameterSpec without naming it. A spec that lacks the method
                // fails with IllegalArgumentException.
                alias = (String) spec.getClass().getMethod("getKeystoreAlias").invoke(spec);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        protected void engineInit(SecureRandom random) {
            // Without a spec there is no alias to store the key under, so plain initialisation is
            // refused.
            throw new UnsupportedOperationException("a KeyGenParameterSpec is needed");
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            engineInit(random);
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // 32 random bytes make a 256-bit AES key, which replaces any key already held under
            // the alias. If the generator was never initialised with a spec, alias is null and
            // ConcurrentHashMap rejects it.
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            KEYS.put(alias, key);
            return key;
        }
    }

    public static class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public int engineSize() { return KEYS.size(); }
        /**
         * Load and store do nothing because nothing exists outside KEYS, so load(null) succeeds.
         */
        @Override public void engineLoad(InputStream stream, char[] password) {}
        @Override public void engineStore(OutputStream stream, char[] password) {}
        /**
         * Only secret-key entries are held, so every certificate query finds nothing.
         */
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        @Override public Date engineGetCreationDate(String alias) { return null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
    }
}
