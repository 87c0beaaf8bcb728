/*
 * Exercises SysConfig as built through its Builder: how the home directory is found, key lookups
 * with Optional, default, failing and typed variants, the mapping of service keys to shared keys,
 * product-home detection from system properties and environment variables, and printing of the
 * effective config. Most tests build their own instance. The `config` field reads
 * games.system.yaml with the temp dir as home. Tests that set jf.product.home depend on
 * cleanSystemProps clearing it after each test, so the detection tests that expect failure start
 * with the property unset. The AfterAll hook deletes the file that the yaml deserialization test
 * checks for.
 */
package com.jalrenor.sysconf;

import com.google.common.collect.ImmutableMap;
import com.jalrenor.test.ResourceTestUtils;

import java.io.File;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SysConfigTest {

    /**
     * JUnit 5 creates a new test instance per method by default, so this is rebuilt for every
     * test; the baratheon and stark lookups below depend on the contents of this yaml resource.
     */
    private final SysConfig config = new SysConfig.Builder()
            .withHome(System.getProperty("java.io.tmpdir"))
            .withSystemYaml(ResourceTestUtils.getResourceAsFile("/games.system.yaml"))
            .build();

    @Test
    void failCreationIfHomeNotDefined() {
        // With no home given, build falls back to detection; the expected IllegalStateException
        // only happens when neither jf.product.home nor JF_PRODUCT_HOME is set.
        assertThrows(IllegalStateException.class, () -> new SysConfig.Builder().build());
    }

    @Test
    void detectHomeFromEnvVar() {
        Map<String, String> envVars = ImmutableMap.of("JF_PRODUCT_HOME", "/opt/var/test");
        // The mocked JF_PRODUCT_HOME entry alone supplies the home, so no withHome call is needed.
        SysConfig sysConfig = new SysConfig.Builder().withMockEnvVars(envVars).build();
        // The expected value goes through File.getAbsolutePath so the comparison matches however
        // the platform makes "/opt/var/test" absolute.
        assertEquals(new File("/opt/var/test").getAbsolutePath(), sysConfig.getHomeDir().toString());
    }

    @Test
    void getValueKeyNotExist() {
        SysConfig conf = new SysConfig.Builder().withHome("test").build();
        // A missing key gives an empty Optional rather than null or an exception.
        Optional<String> result = conf.get("no-such-key");
        assertFalse(result.isPresent());
    }

    @Test
    void getValueKeyEmpty() {
        SysConfig conf = new SysConfig.Builder().withHome("test").build();
        Optional<String> result = conf.get("");
        assertFalse(result.isPresent());
    }

    @Test
    void getValueKeyNull() {
        // Unlike the empty key above, a null key is rejected with a NullPointerException instead
        // of returning empty.
        assertThrows(NullPointerException.class, () -> new SysConfig.Builder().withHome("test").build().get(null),
                "Null keys are not allowed");
    }

    @Test
    void getValueKeyExist() {
        assertThat(config.get("baratheon.sigil"))
                .hasValue("stag");
    }

    @Test
    void getDefaultValueKeyExist() {
        // The two-argument get returns a plain String; the fallback "summer is coming" is ignored
        // because the yaml has the key.
        assertThat(config.get("stark.motto", "summer is coming"))
                .isEqualTo("winter is coming");
    }

    @Test
    void getDefaultValueKeyNotExist() {
        assertThat(config.get("special.motto", "oh"))
                .isEqualTo("oh");
    }

    @Test
    void getOrFailKeyExist() {
        // getOrFail returns the bare value when present; the next test shows it throws
        // MissingKeyException when the key is absent.
        assertEquals("ours is the fury", config.getOrFail("baratheon.motto"));
    }

    @Test
    void getOrFailKeyNotExist() {
        assertThrows(MissingKeyException.class, () -> config.getOrFail("special.motto"));
    }

    @Test
    void getAsInt() {
        // The yaml text is parsed to 100, and the default 0 is used only when the key is absent.
        assertEquals(100, config.getInt("baratheon.robert.weight", 0));
    }

    @Test
    void getAsIntNotAnInt() {
        // A present but non-numeric value ("stag") is not replaced by the default; the parse error
        // propagates.
        assertThrows(NumberFormatException.class, () -> config.getInt("baratheon.sigil", -1));
    }

    @Test
    void getAsLong() {
        // The default is outside int range and is still not used, because the key exists and
        // parses as 100.
        assertEquals(100L, config.getLong("baratheon.robert.weight", 9889899889L));
    }

    @Test
    void getAsLongNotALong() {
        assertThrows(NumberFormatException.class, () -> config.getLong("baratheon.sigil", -1L));
    }

    @Test
    void getAsBoolean() {
        assertTrue(config.getBoolean("baratheon.robert.king", false));
    }

    @Test
    void getAsBoolNotABoolean() {
        // Unlike getInt and getLong, non-boolean text gives false instead of throwing or returning
        // the default true, which matches Boolean.parseBoolean.
        assertFalse(config.getBoolean("baratheon.sigil", true));
    }

    @Test
    void toSharedKey() {
        SysConfig conf = new SysConfig.Builder()
                .withHome("test")
                .build();
        // The first dot-separated segment becomes "shared": "service.switch.me" gives
        // "shared.switch.me".
        assertEquals("shared.switch.me", conf.toSharedKey("service.switch.me"));
        // A key with no dot is returned unchanged.
        assertEquals("service", conf.toSharedKey("service"));
    }

    @Test
    void readSystemYamlFromDefaultLocation() {
        File homeDir = ResourceTestUtils.getResourceAsFile("sysconf/home2");
        // With only the home property set, build finds the system yaml under home2 without
        // withSystemYaml being called.
        setHomeDir(homeDir.getAbsolutePath());
        // Not set explicitly the system yaml location, and call build to trigger default detection.
        assertThat(new SysConfig.Builder().build().get("shared.inYaml"))
                .hasValue("Detected from default system yaml");
    }

    @Test
    void getHomeDirWithSystemProperty() {
        File homeDir = ResourceTestUtils.getResourceAsFile("sysconf/home1");
        setHomeDir(homeDir.getAbsolutePath());
        SysConfig sysConfig = new SysConfig.Builder()
                .build();
        Path resolvedHomeDir = sysConfig.getHomeDir();
        // Both sides are made absolute so a relative result would still compare equal.
        assertEquals(homeDir.getAbsolutePath(), resolvedHomeDir.toAbsolutePath().toString());
    }

    @Test
    void getHomeDir() {
        File expectedHome = new File("/some/path");
        SysConfig sysConfig = new SysConfig.Builder()
                .withHome(expectedHome.getAbsolutePath())
                .build();
        Path resolvedHomeDir = sysConfig.getHomeDir();
        assertEquals(expectedHome.getAbsolutePath(), resolvedHomeDir.toAbsolutePath().toString());
    }

    @Test
    void getOrDetectAbsoluteHomeDirWithSystemProp() {
        File homeDir = ResourceTestUtils.getResourceAsFile("sysconf/home2");
        setHomeDir(homeDir.getAbsolutePath());
        // The static detection reads the jf.product.home property set just above, with no Builder
        // involved.
        File detectedHomeDir = SysConfig.detectAbsoluteHomeDir();
        assertEquals(homeDir.getAbsolutePath(), detectedHomeDir.getAbsolutePath());
    }

    @Test
    void getOrDetectAbsoluteHomeDirWithoutSystemProp() {
        String expectedError = "Failed to create system config. JFrog product home wasn't supplied and couldn't be detected" +
                " in environment variable 'JF_PRODUCT_HOME' or in system property 'jf.product.home'";
        // The exact message is asserted; this passes only when neither the property nor
        // JF_PRODUCT_HOME is present in the running JVM.
        IllegalStateException exception = assertThrows(IllegalStateException.class, SysConfig::detectAbsoluteHomeDir);
        assertEquals(expectedError, exception.getMessage());
    }

    @Test
    void detectJFrogProductHome() {
        SysPropsSource sysProps = new SysPropsSource();
        // The no-argument sources read the real JVM properties and environment, so this test also
        // assumes product.home is unset in both.
        EnvVarsSource envVars = new EnvVarsSource();
        // Verify product home detection fails when system prop and env var are not set
        IllegalStateException exception = assertThrows(IllegalStateException.class,
                () -> SysConfig.detectJFrogProductHome(sysProps, envVars));
        assertTrue(exception.getMessage().contains("JFrog product home wasn't supplied and couldn't be detected"));
    }

    @Test
    void detectJFrogProductHomeFromSysProp() {
        String expectedHome = "/path/to/home";
        Properties properties = new Properties();
        // toSysPropsKey adds the "jf." prefix, and the Properties-based constructor keeps the real
        // system properties untouched.
        properties.setProperty(SysPropsSource.toSysPropsKey("product.home"), expectedHome);
        SysPropsSource sysProps = new SysPropsSource(properties);
        EnvVarsSource envVars = new EnvVarsSource();
        Path detectedHome = SysConfig.detectJFrogProductHome(sysProps, envVars);
        assertEquals(new File(expectedHome).getAbsolutePath(), detectedHome.toAbsolutePath().toString());
    }

    @Test
    void detectJFrogProductHomeFromSysEnvVariables() {
        String expectedHome = "/path/to/home2";
        SysPropsSource sysProps = new SysPropsSource();
        // toEnvVarKey builds the variable name, and the mocked map keeps the real environment out
        // of the test.
        Map<String, String> envVarsMap = ImmutableMap.of(EnvVarsSource.toEnvVarKey("product.home"), expectedHome);
        EnvVarsSource envVars = new EnvVarsSource(envVarsMap);
        Path detectedHome = SysConfig.detectJFrogProductHome(sysProps, envVars);
        assertEquals(new File(expectedHome).getAbsolutePath(), detectedHome.toAbsolutePath().toString());
    }

    @Test
    void detectJFrogProductHomeSystemPropStrongerThanEnvVars() {

        // Set detected home in system properties
        String systemPropHome = "/path/to/home2";
        Properties properties = new Properties();
        properties.setProperty(SysPropsSource.toSysPropsKey("product.home"), systemPropHome);
        SysPropsSource sysProps = new SysPropsSource(properties);

        // Set detected home in environment variable
        String envVarHome = "/path/to/home3";
        Map<String, String> envVarsMap = ImmutableMap.of(EnvVarsSource.toEnvVarKey("product.home"), envVarHome);
        EnvVarsSource envVars = new EnvVarsSource(envVarsMap);

        // Both sources hold a home, and the system property wins: "/path/to/home2" rather than
        // "/path/to/home3".
        Path detectedHome = SysConfig.detectJFrogProductHome(sysProps, envVars);
        assertEquals(new File(systemPropHome).getAbsolutePath(), detectedHome.toAbsolutePath().toString());
    }

    @Test
    void testYamlUnsafeDeserialization() {
        try {
            // Build may throw on this yaml; the exception is ignored because the assertion only
            // checks that the file below was not created.
            new SysConfig.Builder()
                    .withHome("test")
                    .withSystemYaml(ResourceTestUtils.getResourceAsFile("/malicious.yaml"))
                    .build();
        } catch (Exception e) {
            // We expect an exception here, but we are interested in possible side effects - blocked
            // unsafe deserialization.
        }
        // The malicious yaml must not have created the file
        assertFalse(FileUtils.getFile("/tmp/attack.txt").exists());
    }

    @Test
    void helperNonNull() {
        assertNotNull(new SysConfig.Builder().withHome("test").build().helper());
    }

    @Test
    void testPrintableEffectiveConfig() {
        SysConfig sysConfig = new SysConfig.Builder()
                .withHome(System.getProperty("java.io.tmpdir"))
                .withDefaults(Map.of(
                        "serviceA.serviceName", "myservicea",
                        "serviceC.key2", "service_c_key",
                        "serviceA.vals", "someval",
                        "serviceB.serviceName", "myserviceB",
                        "serviceC.joinKey", "secretKey",
                        "serviceA.key1", "val1"))
                .withMockEnvVars(
                        Map.of("JF_SERVICEA_KEY1", "envval"))
                .withSystemYaml(ResourceTestUtils.getResourceAsFile("/sysconf/printable.system.yaml"))
                .withSecretKeyMatcher(new DefaultSecretKeyMatcher())
                .build();

        String s = sysConfig.printableEffectiveConfig();
        // Lines are sorted by key, and each names the source that won. The default "val1" for
        // serviceA.key1 loses to the env var, the yaml beats the serviceName defaults, and
        // DefaultSecretKeyMatcher masks joinKey as *****. The vals spacing is kept as read, with
        // \s holding trailing spaces that a text block would strip.
        assertEquals("""
                serviceA.key1 (Environment Variable: JF_SERVICEA_KEY1): envval
                serviceA.serviceName (File): testValA
                serviceA.vals (File):  one,    two \s
                serviceB.serviceName (File): testValB
                serviceC.joinKey (Default Value): *****
                serviceC.key2 (Default Value): service_c_key""", s);
    }

    @Test
    void testPrintableEffectiveConfigOnlyPrintsDefaultKeys() {
        SysConfig sysConfig = new SysConfig.Builder()
                .withHome(System.getProperty("java.io.tmpdir"))
                .withDefaults(Map.of(
                        "serviceA.serviceName", "myservicea"))
                .withSystemYaml(ResourceTestUtils.getResourceAsFile("/sysconf/printable.system.yaml"))
                .build();
        // Only keys present in the defaults are printed, even though the same yaml also sets
        // serviceB.serviceName.
        assertEquals("serviceA.serviceName (File): testValA", sysConfig.printableEffectiveConfig());
    }

    private void setHomeDir(String productHome) {
        // Same property name that detection reads; cleanSystemProps removes it after each test.
        System.setProperty("jf.product.home", productHome);
    }

    @AfterEach
    void cleanSystemProps() {
        // Runs after every test so a home set by one test cannot satisfy detection in another.
        System.clearProperty("jf.product.home");
    }

    @AfterAll
    static void cleanTmpFiles() {
        // deleteQuietly does not throw when the file is absent, which is the expected outcome.
        FileUtils.deleteQuietly(FileUtils.getFile("/tmp/attack.txt"));
    }
}
