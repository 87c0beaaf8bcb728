/*
 * Exercises SysConfigDecryptionHandler against a mocked SysConfig whose helper returns a master
 * key read from a test resource. One handler is built before all tests and shared, while other
 * cases build their own handler with a missing, malformed or different key. Together they cover
 * both cipher formats, plaintext pass-through, null and empty input, and the differing behaviour
 * of the two formats when the key does not match.
 */
package com.jalrenor.sysconf;

import com.jalrenor.test.ResourceTestUtils;

import java.util.Optional;

import org.jfrog.common.test.FileTestUtils;
import org.jfrog.security.crypto.exception.CryptoRuntimeException;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;

class SysConfigDecryptionHandlerTest {
    // Legacy format, encrypted with master key sysconf/encrypt/var/etc/security/master.key
    private final String LEGACY_ENCRYPTED = "JE2sGLf41hg5uJDE6XZTjDBn84Sjc43c1PyNrWppBafCHk6o6";

    // Encrypted Using AesGcm128 encryption with master key sysconf/encrypt/var/etc/security/master.key
    private final String ENCRYPTED = "503db0.aesgcm128.Rwk6Kx_stVKTYrdiWV8QeisApSmWG0IajhJzjpiPR13GgoHLKRhKu6q8lbg";
    private static SysConfigDecryptionHandler dec;

    @BeforeAll
    static void setup() {
        String masterKey = getMasterKeyValue("sysconf/encrypt/var/etc/security/master.key");
        SysConfig configMock = createConfigMockWithMasterKey(masterKey);
        dec = new SysConfigDecryptionHandler(configMock);
    }

    @Test
    void decryptLegacyEncryptedValue() {
        Assertions.assertEquals("Quenta", dec.decrypt("test", LEGACY_ENCRYPTED));
    }

    @Test
    void isEncryptedLegacyEncryptedValue() {
        Assertions.assertTrue(dec.isEncrypted(LEGACY_ENCRYPTED));
    }

    @Test
    void decryptEncryptedValue() {
        Assertions.assertEquals("Midnight Madness", dec.decrypt("test", ENCRYPTED));
    }

    @Test
    void isEncryptedEncryptedValue() {
        Assertions.assertTrue(dec.isEncrypted(ENCRYPTED));
    }

    @Test
    void decryptPlainTextValue() {
        // Values not recognised as encrypted are returned unchanged rather than rejected.
        Assertions.assertEquals("plain", dec.decrypt("test", "plain"));
    }

    @Test
    void isEncryptedPlainTextValue() {
        Assertions.assertFalse(dec.isEncrypted("plain"));
    }

    @Test
    void decryptNull() {
        // A null value yields null, and a null key is accepted alongside it.
        Assertions.assertNull(dec.decrypt(null, null));
    }

    @Test
    void isEncryptedNull() {
        Assertions.assertFalse(dec.isEncrypted(null));
        Assertions.assertFalse(dec.isEncrypted(""));
    }

    @Test
    void decryptEmpty() {
        Assertions.assertEquals("", dec.decrypt("test", ""));
    }

    @Test
    void corruptedMasterKey() {
        SysConfig configMock = createConfigMockWithMasterKey("bad-key");
        // Construction succeeds with the malformed key; the CryptoRuntimeException comes from
        // createEncryptersIfMasterKeyExist.
        Assertions.assertThrows(CryptoRuntimeException.class,
                () -> new SysConfigDecryptionHandler(configMock).createEncryptersIfMasterKeyExist());
    }

    @Test
    void nullMasterKey() {
        SysConfig configMock = createConfigMockWithMasterKey(null);
        SysConfigDecryptionHandler dec = new SysConfigDecryptionHandler(configMock);
        Assertions.assertEquals(LEGACY_ENCRYPTED, dec.decrypt("test", LEGACY_ENCRYPTED),
                "No master.key configured -> expecting to get back the same value");
    }

    @Test
    void wrongMasterKeyLegacyFormat() {
        String masterKey = getMasterKeyValue("sysconf/home1/var/etc/security/master.key");
        SysConfig configMock = createConfigMockWithMasterKey(masterKey);
        SysConfigDecryptionHandler wrongDec = new SysConfigDecryptionHandler(configMock);
        // With a master key from another home directory, a legacy-format value makes decrypt
        // throw.
        Assertions.assertThrows(CryptoRuntimeException.class, () -> wrongDec.decrypt("test", LEGACY_ENCRYPTED));
    }

    @Test
    void wrongMasterKey() {
        String masterKey = getMasterKeyValue("sysconf/home1/var/etc/security/master.key");
        SysConfig configMock = createConfigMockWithMasterKey(masterKey);
        SysConfigDecryptionHandler wrongDec = new SysConfigDecryptionHandler(configMock);
        // The newer format, by contrast, is handed back still encrypted instead of failing.
        Assertions.assertEquals(ENCRYPTED, wrongDec.decrypt("test", ENCRYPTED));
    }

    private static String getMasterKeyValue(String masterKeyPath) {
        // The file's whole content is used as the master key string.
        return FileTestUtils.readFileToString(ResourceTestUtils.getResourceAsFile(masterKeyPath));
    }

    private static SysConfig createConfigMockWithMasterKey(String masterKey) {
        SysConfig configMock = Mockito.mock(SysConfig.class);
        SysConfigHelper helperMock = Mockito.mock(SysConfigHelper.class);
        Mockito.when(configMock.helper()).thenReturn(helperMock);
        // Optional.ofNullable maps a null key to an empty Optional, which is how the handler sees
        // an unconfigured master key.
        Mockito.when(helperMock.getMasterKey()).thenReturn(Optional.ofNullable(masterKey));
        return configMock;
    }
}
