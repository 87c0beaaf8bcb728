// Stand-in for the maker's crypto library (org.jfrog.security.crypto), which can't be had: only what this
// project calls, doing real AES-GCM through javax.crypto.
package org.jfrog.security.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.jfrog.security.crypto.exception.CryptoRuntimeException;

/**
 * Decrypts values of the form {@code <key id>.aesgcm128.<payload>}: the payload is the 12-byte IV followed by
 * the AES-GCM cipher text and tag, in unpadded URL-safe base64, under the 128-bit master key (32 hex digits).
 * The key id is the first 6 hex digits of the SHA-256 of the master key's bytes.
 */
public class AesGcmEncrypter {
    private static final Pattern ENCRYPTED = Pattern.compile("([^.]+)\\.aesgcm128\\.(.+)");
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private final SecretKeySpec key;
    private final String keyId;

    /**
     * @throws CryptoRuntimeException when the master key isn't 32 hex digits
     */
    public AesGcmEncrypter(String masterKey) {
        this.key = toAesKey(masterKey);
        this.keyId = keyId(key);
    }

    public static boolean isEncrypted(String value) {
        return value != null && ENCRYPTED.matcher(value).matches();
    }

    /**
     * Whether the value was encrypted under this encrypter's master key, as its key id tells.
     */
    public boolean isOwnKey(String value) {
        Matcher matcher = ENCRYPTED.matcher(value);
        return matcher.matches() && matcher.group(1).equals(keyId);
    }

    public String decrypt(String value) {
        Matcher matcher = ENCRYPTED.matcher(value);
        if (!matcher.matches()) {
            throw new CryptoRuntimeException("The value is not in the aesgcm128 format");
        }
        try {
            return decrypt(key, Base64.getUrlDecoder().decode(matcher.group(2)));
        } catch (IllegalArgumentException e) {
            throw new CryptoRuntimeException("The encrypted payload is not base64", e);
        }
    }

    static SecretKeySpec toAesKey(String masterKey) {
        if (masterKey == null || !masterKey.matches("[0-9a-fA-F]{32}")) {
            throw new CryptoRuntimeException("The master key must be 32 hex digits (128 bits)");
        }
        return new SecretKeySpec(HexFormat.of().parseHex(masterKey), "AES");
    }

    static String decrypt(SecretKeySpec key, byte[] ivAndCipherText) {
        if (ivAndCipherText.length < IV_LENGTH) {
            throw new CryptoRuntimeException("The encrypted value is too short");
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, ivAndCipherText, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(ivAndCipherText, IV_LENGTH, ivAndCipherText.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new CryptoRuntimeException("Failed to decrypt the value", e);
        }
    }

    private static String keyId(SecretKeySpec key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getEncoded());
            return HexFormat.of().formatHex(Arrays.copyOf(digest, 3));
        } catch (GeneralSecurityException e) {
            throw new CryptoRuntimeException("SHA-256 is not available", e);
        }
    }
}
