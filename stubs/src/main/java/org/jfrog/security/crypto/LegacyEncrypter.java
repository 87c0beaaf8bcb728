// Stand-in for the maker's crypto library (org.jfrog.security.crypto), which can't be had: only what this
// project calls, doing real AES-GCM through javax.crypto.
package org.jfrog.security.crypto;

import io.github.novacrypto.base58.Base58;

import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts values of the legacy form: "JE" followed by the base58 of the 12-byte IV, the AES-GCM cipher text
 * and tag, under the 128-bit master key. The format carries no key id, so a value made under another key
 * fails to decrypt.
 */
public class LegacyEncrypter {
    private static final String PREFIX = "JE";

    private final SecretKeySpec key;

    /**
     * @throws org.jfrog.security.crypto.exception.CryptoRuntimeException when the master key isn't 32 hex digits
     */
    public LegacyEncrypter(String masterKey) {
        this.key = AesGcmEncrypter.toAesKey(masterKey);
    }

    public static boolean isEncrypted(String value) {
        return value != null && value.matches(PREFIX + "[1-9A-HJ-NP-Za-km-z]+");
    }

    /**
     * @throws org.jfrog.security.crypto.exception.CryptoRuntimeException when the value was made under another key
     */
    public String decrypt(String value) {
        return AesGcmEncrypter.decrypt(key, Base58.base58Decode(value.substring(PREFIX.length())));
    }
}
