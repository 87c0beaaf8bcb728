/*
 * Runs real SysConfig instances against a test home directory that holds a master key and
 * encrypted settings, checking that the join key and shared passwords come back decrypted. The
 * join key can also be supplied through the SYS_JOIN_KEY system property, which is process-wide,
 * so those cases clear it at the end. The last case shows that a config built before any master
 * key exists starts decrypting once the key file appears in its home.
 */
package com.jalrenor.sysconf;

import com.jalrenor.test.ResourceTestUtils;

import java.io.File;
import java.io.IOException;

import org.codehaus.plexus.util.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.jalrenor.sysconf.SysConfigConstants.SYS_JOIN_KEY;
import static org.assertj.core.api.Assertions.assertThat;
import static org.jfrog.common.test.FileTestUtils.createTempDir;
import static org.junit.jupiter.api.Assertions.assertEquals;

class SysConfigDecryptionTest {

    private static SysConfig config;

    private final String JOIN_KEY_ENCRYPTED = "503db0.aesgcm128.aXraImlty9QemdSMAoFXkQmf4-e9lQC9q8DpHDfCGzsOl4LwRT0jGb_AK5eW0Ydp2u5xQj3x4htxU07L";
    private final String JOIN_KEY_DECRYPTED = "abcde44f0edfd36564a7f1b589ff4bfg";

    @BeforeAll
    static void setup() {
        String homeDir = ResourceTestUtils.getResourceAsFile("sysconf/encrypt").getAbsolutePath();
        // Built once and shared; its home also supplies the master key file that the dynamic case
        // copies.
        config = new SysConfig.Builder().withHome(homeDir).build();
    }

    @Test
    void decryptJoinKeyFile() {
        assertThat(config.helper().getJoinKey()).contains("a9a6e44f0edfd36564a7f1b589ff4b5d");
    }

    @Test
    void decryptJoinKeyValue() {
        // The trailing newline checks that a property value with surrounding whitespace still
        // decrypts to the expected join key.
        System.setProperty(SYS_JOIN_KEY, JOIN_KEY_ENCRYPTED + "\n");
        SysConfig customConfig = new SysConfig.Builder().withHome(config.getHomeDir().toString()).build();
        assertThat(customConfig.helper().getJoinKey()).contains(JOIN_KEY_DECRYPTED);
        System.clearProperty(SYS_JOIN_KEY);
    }

    @Test
    void decryptLegacyValue() {
        assertEquals("old-format-base58", config.getOrFail("shared.password"));
    }

    @Test
    void decryptValue() {
        assertEquals("new-encryption-format", config.getOrFail("shared.passwordNewFormat"));
    }

    @Test
    void decryptValueKeyNotInPattern() {
        // The value for this key has the encryption prefix but it isn't in the shared secrets pattern
        assertEquals("me-too", config.getOrFail("shared.meToo"));
    }

    /**
     * Test the scenario of config loaded dynamically before the master.key file exists.
     */
    @Test
    void dynamicallyConfigureEncryptionHandler() throws IOException {
        System.setProperty(SYS_JOIN_KEY, JOIN_KEY_ENCRYPTED + "\n");
        File tempHome = createTempDir(SysConfigDecryptionTest.class);
        SysConfig customConfig = new SysConfig.Builder().withHome(tempHome.getAbsolutePath()).build();
        // The fresh temp home has no master key yet, so the join key is returned as given, still
        // encrypted.
        assertThat(customConfig.helper().getJoinKey()).contains(JOIN_KEY_ENCRYPTED);
        copyMasterKeyToHomeDir(customConfig);
        assertThat(customConfig.helper().getJoinKey()).contains(JOIN_KEY_DECRYPTED);
        System.clearProperty(SYS_JOIN_KEY);
    }

    private void copyMasterKeyToHomeDir(SysConfig customConfig) throws IOException {
        // Both paths come from each config's helper, so the copy lands wherever the custom config
        // expects its master key.
        FileUtils.copyFile(new File(config.helper().getMasterKeyFile()), new File(customConfig.helper().getMasterKeyFile()));
    }
}
