package com.jalrenor.sysconf;

import org.jfrog.security.crypto.AesGcmEncrypter;
import org.jfrog.security.crypto.LegacyEncrypter;
import org.jfrog.security.crypto.exception.CryptoRuntimeException;

/**
 * Decrypts config values with the master key. Values come in two formats: the current one,
 * "&lt;key id&gt;.aesgcm128.&lt;payload&gt;", and the legacy one, "JE" followed by base58.
 */
public class SysConfigDecryptionHandler {
    private final SysConfig config;
    private volatile AesGcmEncrypter encrypter;
    private volatile LegacyEncrypter legacyEncrypter;

    public SysConfigDecryptionHandler(SysConfig config) {
        this.config = config;
    }

    /**
     * Makes the encrypters from the master key, when there is one.
     *
     * @throws CryptoRuntimeException for a malformed master key
     */
    public void createEncryptersIfMasterKeyExist() {
        config.helper().getMasterKey().ifPresent(masterKey -> {
            legacyEncrypter = new LegacyEncrypter(masterKey);
            encrypter = new AesGcmEncrypter(masterKey);
        });
    }

    /**
     * The value decrypted. A value that isn't encrypted, one in the current format made under another master
     * key, and any value while there is no master key, come back unchanged.
     *
     * @throws CryptoRuntimeException for a legacy value made under another master key
     */
    public String decrypt(String key, String value) {
        if (!isEncrypted(value)) {
            return value;
        }
        if (encrypter == null) {
            // The master key may have appeared since the config was built
            createEncryptersIfMasterKeyExist();
        }
        if (encrypter == null) {
            return value;
        }
        if (LegacyEncrypter.isEncrypted(value)) {
            return legacyEncrypter.decrypt(value);
        }
        return encrypter.isOwnKey(value) ? encrypter.decrypt(value) : value;
    }

    public boolean isEncrypted(String value) {
        return AesGcmEncrypter.isEncrypted(value) || LegacyEncrypter.isEncrypted(value);
    }
}
