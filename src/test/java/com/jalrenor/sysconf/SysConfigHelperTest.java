/*
 * Tests SysConfig's helper, which works out key file paths, key values, service URLs and timeouts
 * from JVM system properties, a product home directory and an optional system YAML. Each test sets
 * its inputs through System.setProperty or the Builder (withHome, withSystemYaml), builds a fresh
 * SysConfig, and checks one helper() getter. The join key data tests write real key files under a
 * relative home, then check which source getJoinKeyData picks: the join key property first, then
 * the bootstrap file, then the configured key file, then the default file. System properties are
 * process-wide, so cleanSystemProps clears the home, master key and join key properties after each
 * test, and the join key helpers delete their home directory in a finally block.
 */
package com.jalrenor.sysconf;

import com.jalrenor.test.ResourceTestUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.springframework.util.FileSystemUtils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SysConfigHelperTest {

    @Test
    void getDefaultMasterKeyFile() {
        // The home need not exist here: only the derived path is checked, not any file content, so
        // the expected value is home + /var/etc/security/master.key.
        setHomeDir("/opt/jfrog/distribution");
        // Both sides go through File.getAbsolutePath, so the expected and returned paths are
        // compared in the same platform form (separators and root) rather than as raw strings.
        Assertions.assertEquals(new File("/opt/jfrog/distribution/var/etc/security/master.key").getAbsolutePath(),
                new File(new SysConfig.Builder().build().helper().getMasterKeyFile()).getAbsolutePath());
    }

    @Test
    void getDefaultAccessBootstrapJoinKeyKeyFile() {
        // home1 is a test resource folder, so the home is a real absolute directory; the bootstrap
        // join key is expected under var/bootstrap/access/etc/security, not under var/etc/security
        // like the regular join key.
        String homePath = ResourceTestUtils.getResourceAsFile("sysconf/home1").getAbsolutePath();
        setHomeDir(homePath);
        Assertions.assertEquals(new File(homePath + "/var/bootstrap/access/etc/security/join.key").getAbsolutePath(),
                new File(new SysConfig.Builder().build().helper().getBootstrapJoinKeyFile()).getAbsolutePath());
    }

    //the first access retrieves the master key from its file and saves it in memory; then deletes the file
    //then loads the key from memory
    @Test
    void getMasterKeyFromMemory() throws IOException {
        String homePath = ResourceTestUtils.getResourceAsFile("sysconf/home2").getAbsolutePath();
        setHomeDir(homePath);
        // Writes the key into the home2 resource tree so that the default location
        // home/var/etc/security/master.key exists before the config is built.
        File masterKey = createMasterKey(homePath);

        // The home is given both by the jf.product.home property and by withHome, and both point
        // to the same path.
        SysConfig sysConfig = new SysConfig.Builder().withHome(homePath).build();
        assertTrue(sysConfig.helper().getMasterKey().isPresent());
        assertTrue(masterKey.exists());
        Files.delete(masterKey.toPath());
        assertFalse(masterKey.exists());

        // The file is gone by now, so this can pass only through the value that the first
        // getMasterKey call on this same sysConfig instance got.
        assertEquals("ae28885598c6a8924273896b6c315b83", sysConfig.helper().getMasterKey().get());
    }

    /**
     * Writes a fixed key to homePath/var/etc/security/master.key, replacing any existing content,
     * and returns the file so the caller can check or delete it.
     */
    public static File createMasterKey(String homePath) throws IOException {
        Files.createDirectories(FileSystems.getDefault().getPath(homePath + "/var/etc/security"));
        File file = new File(homePath + "/var/etc/security/master.key");
        FileUtils.writeStringToFile(file, "ae28885598c6a8924273896b6c315b83", StandardCharsets.UTF_8);
        return file;
    }

    /**
     * Setup the user-defined location of the master key file.
     */
    @Test
    void getMasterKeyFileUserDefined() {
        // An absolute masterKeyFile property comes back unchanged: the home "test" is not put in
        // front of it.
        System.setProperty("jf.shared.security.masterKeyFile", "/var/my.key");
        Assertions.assertEquals("/var/my.key", new SysConfig.Builder().withHome("test").build().helper().getMasterKeyFile());
    }

    /**
     * Trying to access the master key where the .key file was not defined.
     */
    @Test
    void getMasterKeyWhenNotDefined() {
        // The relative home "test" has no master.key under it and no key property is set, so the
        // helper returns an empty Optional rather than throwing.
        assertThat(new SysConfig.Builder().withHome("test").build()
                .helper()
                .getMasterKey())
                .isEmpty();
    }

    /**
     * Getting the master key from the test resources.
     */
    @Test
    void getMasterKeyFromDefaultLocation() {
        // Only jf.product.home is set, so the key must come from the resource file
        // home1/var/etc/security/master.key.
        setHomeDir(ResourceTestUtils.getResourceAsFile("sysconf/home1").getAbsolutePath());
        assertThat(new SysConfig.Builder().build()
                .helper()
                .getMasterKey())
                .hasValue("ae28885598c6a8924273896b6c315b83");
    }

    /**
     * Getting the master key defined by the user.
     */
    @Test
    void getMasterKeyValueUserDefined() {
        // The masterKey property supplies the value directly; no key file under home "test" is
        // needed.
        System.setProperty("jf.shared.security.masterKey", "0cf8dfafe7ece1cf6883676167a608fa");
        assertThat(new SysConfig.Builder().withHome("test").build()
                .helper()
                .getMasterKey())
                .hasValue("0cf8dfafe7ece1cf6883676167a608fa");
    }

    @Test
    void getMasterKeyValueWithTrailingSpaces() {
        // Spaces before and after the property value are stripped before it is returned.
        System.setProperty("jf.shared.security.masterKey", " cb589c76d4b5baf21a7518ad7ffb31a4 ");
        assertThat(new SysConfig.Builder().withHome("test").build()
                .helper()
                .getMasterKey())
                .hasValue("cb589c76d4b5baf21a7518ad7ffb31a4");
    }

    @Test
    void getMasterKeyValueWithNewLine() {
        // A trailing newline in the property value is stripped as well.
        System.setProperty("jf.shared.security.masterKey", "cb99ba6312d05392a667eea363b2a3e1\n");
        assertThat(new SysConfig.Builder().withHome("test").build()
                .helper()
                .getMasterKey())
                .hasValue("cb8abe9229e04ce7c313692a18ea4363");
    }

    @Test
    void getMasterKeyUserDefinedLocation() {
        // Home stays "test", which holds no key, so the expected value can only come from the
        // home1 resource file that the masterKeyFile property points to.
        File masterKeyFile = ResourceTestUtils.getResourceAsFile("sysconf/home1/var/etc/security/master.key");
        System.setProperty("jf.shared.security.masterKeyFile", masterKeyFile.getAbsolutePath());
        assertThat(new SysConfig.Builder().withHome("test").build()
                .helper()
                .getMasterKey())
                .hasValue("ae28885598c6a8924273896b6c315b83");
    }

    @Test
    void getDefaultJoinKeyFile() {
        // The default join key path is home + /var/etc/security/join.key; like the master key
        // test, only the path is compared.
        setHomeDir("/opt/jfrog/distribution");
        Assertions.assertEquals(
                new File("/opt/jfrog/distribution/var/etc/security/join.key").getAbsolutePath(),
                new File(new SysConfig.Builder().build().helper().getJoinKeyFile()).getAbsolutePath());
    }

    /**
     * Setup the user-defined location of the join key file.
     */
    @Test
    void getOverriddenJoinKeyFile() {
        // An absolute joinKeyFile property comes back verbatim, without the home "home" in front
        // of it.
        System.setProperty("jf.shared.security.joinKeyFile", "/var/secure/my.join.key");
        Assertions.assertEquals("/var/secure/my.join.key",
                new SysConfig.Builder().withHome("home").build().helper().getJoinKeyFile());
    }

    /**
     * Trying to access the join key where the .key file was not defined.
     */
    @Test
    void getJoinKeyWhenNotDefined() {
        // With no join key file under "test" and no join key property, the result is an empty
        // Optional.
        assertThat(new SysConfig.Builder().withHome("test").build()
                .helper()
                .getJoinKey())
                .isEmpty();
    }

    /**
     * Getting the join key from the test resources.
     */
    @Test
    void getJoinKeyFromDefaultLocation() {
        // Reads the join key committed under home1/var/etc/security/join.key, found only through
        // the jf.product.home property.
        setHomeDir(ResourceTestUtils.getResourceAsFile("sysconf/home1").getAbsolutePath());
        assertThat(new SysConfig.Builder().build()
                .helper()
                .getJoinKey())
                .hasValue("e9a6e44f0edfd36564a7f1b589ff4b6f");
    }

    /**
     * Getting the join key defined by the user.
     */
    @Test
    void getJoinKeyValueUserDefined() {
        // A join key given as a system property is returned as is, with no file lookup needed.
        System.setProperty(SysConfigConstants.SYS_JOIN_KEY, "my-join-key");
        assertThat(new SysConfig.Builder().withHome("test").build()
                .helper()
                .getJoinKey())
                .hasValue("my-join-key");
    }

    @Test
    void getJoinKeyUserDefinedLocation() {
        File joinKeyFile = ResourceTestUtils.getResourceAsFile("sysconf/home1/var/etc/security/join.key");
        // An absolute joinKeyFile property pointing into home1 supplies the key while the home is
        // "test".
        System.setProperty("jf.shared.security.joinKeyFile", joinKeyFile.getAbsolutePath());
        assertThat(new SysConfig.Builder().withHome("test").build()
                .helper()
                .getJoinKey())
                .hasValue("e9a6e44f0edfd36564a7f1b589ff4b6f");
    }

    @Test
    void getJoinKeyValueWithTrailingSpaces() {
        // Spaces before and after the join key property value are stripped.
        System.setProperty(SysConfigConstants.SYS_JOIN_KEY, " remove-trailing-spaces ");
        assertThat(new SysConfig.Builder().withHome("test").build()
                .helper()
                .getJoinKey())
                .hasValue("remove-trailing-spaces");
    }

    @Test
    void getJoinKeyValueWithNewLine() {
        // A trailing newline in the join key property value is stripped too.
        System.setProperty(SysConfigConstants.SYS_JOIN_KEY, "remove-trailing-newline\n");
        assertThat(new SysConfig.Builder().withHome("test").build()
                .helper()
                .getJoinKey())
                .hasValue("remove-trailing-newline");
    }

    @Test
    void getRouterExternalPort() {
        // With no system YAML, the router external port defaults to 8082.
        SysConfig sysConfig = new SysConfig.Builder().withHome("test").build();
        Assertions.assertEquals(8082, sysConfig.helper().getRouterExternalPort());
    }

    @Test
    void getRouterUrlDefault() {
        // The default router URL; the xray, distribution, access and metadata tests below expect
        // this base plus a service path.
        SysConfig sysConfig = new SysConfig.Builder().withHome("test").build();
        Assertions.assertEquals("http://localhost:8046", sysConfig.helper().getRouterUrl());
    }

    @Test
    void getRouterUrlOverrideFromYaml() {
        // router.yaml moves the router URL to port 3457.
        SysConfig sysConfig = new SysConfig.Builder().withHome("test")
                .withSystemYaml(ResourceTestUtils.getResource("/router.yaml"))
                .build();
        Assertions.assertEquals("http://localhost:3457", sysConfig.helper().getRouterUrl());
    }

    @Test
    void getArtifactoryUrl() {
        // The Artifactory URL is the router URL from router.yaml plus /artifactory, so it follows
        // the YAML override as well.
        SysConfig sysConfig = new SysConfig.Builder().withHome("test")
                .withSystemYaml(ResourceTestUtils.getResource("/router.yaml"))
                .build();
        Assertions.assertEquals("http://localhost:3457/artifactory", sysConfig.helper().getArtifactoryUrl());
    }

    @Test
    void getXrayUrl() {
        SysConfig sysConfig = new SysConfig.Builder().withHome("test").build();
        Assertions.assertEquals("http://localhost:8046/xray", sysConfig.helper().getXrayUrl());
    }

    @Test
    void getDistributionUrl() {
        SysConfig sysConfig = new SysConfig.Builder().withHome("test").build();
        Assertions.assertEquals("http://localhost:8046/distribution", sysConfig.helper().getDistributionUrl());
    }

    @Test
    void getAccessUrl() {
        SysConfig sysConfig = new SysConfig.Builder().withHome("test").build();
        Assertions.assertEquals("http://localhost:8046/access", sysConfig.helper().getAccessUrl());
    }

    @Test
    void getMetadataUrl() {
        SysConfig sysConfig = new SysConfig.Builder().withHome("test").build();
        Assertions.assertEquals("http://localhost:8046/metadata", sysConfig.helper().getMetadataUrl());
    }

    @Test
    void getBootstrapKeyReadTimeoutDefault() {
        // Without YAML the bootstrap key read timeout is 60000 ms.
        SysConfig sysConfig = new SysConfig.Builder().withHome("test").build();
        Assertions.assertEquals(60000L, sysConfig.helper().getBootstrapKeyReadTimeoutMs());
    }

    @Test
    void getBootstrapKeyReadTimeout() {
        // keys.yaml sets the timeout, which the helper reports as 17000 ms.
        SysConfig sysConfig = new SysConfig.Builder().withHome("test")
                .withSystemYaml(ResourceTestUtils.getResourceAsFile("/keys.yaml"))
                .build();
        Assertions.assertEquals(17_000L, sysConfig.helper().getBootstrapKeyReadTimeoutMs());
    }

    @Test
    void getJoinKeyDataEnvVariableUseEnv() throws IOException {
        // Empty prefix and suffix give the baseline case, with unpadded key files.
        testGetJoinKeyDataEnvVariableUseEnv("", "");
    }

    @Test
    void getJoinKeyDataEnvVariableUseEnvWithWhitespace() throws IOException {
        // Pads every key file with spaces and a tab on both sides; the expected key does not
        // change because the property wins, not a file.
        testGetJoinKeyDataEnvVariableUseEnv(" \t ", " \t ");
    }

    @Test
    void getJoinKeyDataEnvVariableUseEnvWithNewline() throws IOException {
        // Same check with a newline around each file's content.
        testGetJoinKeyDataEnvVariableUseEnv("\n", "\n");
    }

    /**
     * Sets both the join key property and the joinKeyFile property, and writes bootstrap, custom
     * and default key files, so every lower-priority source is present; the property must still
     * win, reported with source "system resource" and shouldVerify true.
     */
    void testGetJoinKeyDataEnvVariableUseEnv(String joinKeyPrefix, String joinKeySuffix) throws IOException {
        // Declared outside the try so the finally block can remove whatever home was built before
        // a failure.
        Path homeDir = null;
        String keyFileLocation = "/var/secure/my.join.data.key";
        try {
            System.setProperty("jf.shared.security.joinKey", "joinkey");
            System.setProperty("jf.shared.security.joinKeyFile", keyFileLocation);
            // The relative home "testJoinKey" resolves against the working directory, so the files
            // written below land there until the finally block deletes them.
            SysConfig sysConfig = new SysConfig.Builder().withHome("testJoinKey").build();
            homeDir = sysConfig.getHomeDir();
            String homeFullPath = homeDir.toAbsolutePath().toString();
            createJoinKeyFile(homeFullPath, "var/bootstrap/access/etc/security",
                    "var/bootstrap/access/etc/security/join.key", joinKeyPrefix + "joinKeyBootstrap" + joinKeySuffix);
            // substring(1) drops the leading slash, so the custom key is written under home at
            // var/secure/my.join.data.key and not at the absolute /var path that the property
            // names.
            createJoinKeyFile(homeFullPath, "var/secure", keyFileLocation.substring(1),  joinKeyPrefix + "customJoinKey" + joinKeySuffix);
            createJoinKeyFile(homeFullPath, "var/etc/security", "var/etc/security/join.key", joinKeyPrefix + "defaultJoinKey" + joinKeySuffix);
            Optional<JoinKeyData> joinKeyData = sysConfig.helper().getJoinKeyData();
            assertTrue(joinKeyData.isPresent());
            assertThat(joinKeyData.get()).isEqualTo(JoinKeyData.builder().key("joinkey").shouldVerify(true).source("system resource").build());
        } finally {
            FileSystemUtils.deleteRecursively(homeDir);
        }
    }

    @Test
    void getJoinKeyDataEnvVariableUseBootstrap() throws IOException {
        // Baseline bootstrap case with unpadded file contents.
        testGetJoinKeyDataEnvVariableUseBootstrap("", "");
    }

    @Test
    void getJoinKeyDataEnvVariableUseBootstrapWithWhitespace() throws IOException {
        testGetJoinKeyDataEnvVariableUseBootstrap(" \t ", " \t ");
    }

    @Test
    void getJoinKeyDataEnvVariableUseBootstrapWithNewline() throws IOException {
        testGetJoinKeyDataEnvVariableUseBootstrap("\n", "\n");
    }

    /**
     * Without the join key property, the bootstrap file wins over the custom and default files;
     * the expected key is the trimmed file content, shouldVerify is false, and the source is the
     * absolute bootstrap file path.
     */
    void testGetJoinKeyDataEnvVariableUseBootstrap(String joinKeyPrefix, String joinKeySuffix) throws IOException {
        Path homeDir = null;
        String keyFileLocation = "/var/secure/my.join.data.key";
        try {
            System.setProperty("jf.shared.security.joinKeyFile", keyFileLocation);
            SysConfig sysConfig = new SysConfig.Builder().withHome("testJoinKey").build();
            homeDir = sysConfig.getHomeDir();
            String homeFullPath = homeDir.toAbsolutePath().toString();
            // The bootstrap directory must be created before the file, which createJoinKeyFile
            // does from its filePath argument.
            createJoinKeyFile(homeFullPath, "var/bootstrap/access/etc/security",
                    "var/bootstrap/access/etc/security/join.key", joinKeyPrefix + "joinKeyBootstrap" + joinKeySuffix);
            createJoinKeyFile(homeFullPath, "var/secure", keyFileLocation.substring(1), joinKeyPrefix + "customJoinKey" + joinKeySuffix);
            createJoinKeyFile(homeFullPath, "var/etc/security", "var/etc/security/join.key", joinKeyPrefix + "defaultJoinKey" + joinKeySuffix);
            Optional<JoinKeyData> joinKeyData = sysConfig.helper().getJoinKeyData();
            assertTrue(joinKeyData.isPresent());
            assertThat(joinKeyData.get()).isEqualTo(JoinKeyData.builder()
                    .key("joinKeyBootstrap")
                    .shouldVerify(false)
                    .source(homeFullPath + "/var/bootstrap/access/etc/security/join.key")
                    .build());
        } finally {
            FileSystemUtils.deleteRecursively(homeDir);
        }
    }

    @Test
    void getJoinKeyDataEnvVariableUseCustomKeyFile() throws IOException {
        // Baseline custom key file case with no padding.
        testGetJoinKeyDataEnvVariableUseCustomKeyFile("", "");
    }

    @Test
    void getJoinKeyDataEnvVariableUseCustomKeyFileWithWhitespace() throws IOException {
        testGetJoinKeyDataEnvVariableUseCustomKeyFile(" \t ", " \t ");
    }

    @Test
    void getJoinKeyDataEnvVariableUseCustomKeyFileWithNewline() throws IOException {
        testGetJoinKeyDataEnvVariableUseCustomKeyFile("\n", "\n");
    }

    /**
     * With no bootstrap file and no join key property, a relative joinKeyFile property is used:
     * the file is written under home at that relative path, the key is read from it trimmed, and
     * the source is the relative string as configured, not an absolute path.
     */
    void testGetJoinKeyDataEnvVariableUseCustomKeyFile(String joinKeyPrefix, String joinKeySuffix) throws IOException {
        Path homeDir = null;
        String keyFileLocation = "var/secure/my.join.data.key"; // Relative path
        try {
            System.setProperty("jf.shared.security.joinKeyFile", keyFileLocation);
            SysConfig sysConfig = new SysConfig.Builder().withHome("testJoinKey").build();
            homeDir = sysConfig.getHomeDir();
            String homeFullPath = homeDir.toAbsolutePath().toString();
            // The default file is also written, so the result shows that the configured file takes
            // precedence over it.
            createJoinKeyFile(homeFullPath, "var/secure", keyFileLocation, joinKeyPrefix + "customJoinKey" + joinKeySuffix);
            createJoinKeyFile(homeFullPath, "var/etc/security", "var/etc/security/join.key", joinKeyPrefix + "defaultJoinKey" + joinKeySuffix);
            Optional<JoinKeyData> joinKeyData = sysConfig.helper().getJoinKeyData();
            assertTrue(joinKeyData.isPresent());
            assertThat(joinKeyData.get())
                    .isEqualTo(JoinKeyData.builder().key("customJoinKey").shouldVerify(true).source(keyFileLocation).build());
        } finally {
            FileSystemUtils.deleteRecursively(homeDir);
        }
    }

    @Test
    void getJoinKeyDataEnvVariableUseDefaultKeyFile() throws IOException {
        // Baseline default file case with no padding.
        testGetJoinKeyDataEnvVariableUseDefaultKeyFile("", "");
    }

    @Test
    void getJoinKeyDataEnvVariableUseDefaultKeyFileWithWhitespace() throws IOException {
        testGetJoinKeyDataEnvVariableUseDefaultKeyFile(" \t ", " \t ");
    }

    @Test
    void getJoinKeyDataEnvVariableUseDefaultKeyFileWithNewline() throws IOException {
        testGetJoinKeyDataEnvVariableUseDefaultKeyFile("\n", "\n");
    }

    /**
     * Only the default file exists and no join key properties are set, so the default file under
     * home is used, with shouldVerify true and home + /var/etc/security/join.key as the source.
     */
    void testGetJoinKeyDataEnvVariableUseDefaultKeyFile(String joinKeyPrefix, String joinKeySuffix) throws IOException {
        Path homeDir = null;
        try {
            SysConfig sysConfig = new SysConfig.Builder().withHome("testJoinKey").build();
            homeDir = sysConfig.getHomeDir();
            String homeFullPath = homeDir.toAbsolutePath().toString();
            createJoinKeyFile(homeFullPath, "var/etc/security", "var/etc/security/join.key", joinKeyPrefix + "defaultJoinKey" + joinKeySuffix);
            Optional<JoinKeyData> joinKeyData = sysConfig.helper().getJoinKeyData();
            assertTrue(joinKeyData.isPresent());
            assertThat(joinKeyData.get())
                    .isEqualTo(JoinKeyData.builder().key("defaultJoinKey").shouldVerify(true).source(homeFullPath + "/var/etc/security/join.key").build());
        } finally {
            FileSystemUtils.deleteRecursively(homeDir);
        }
    }

    /**
     * filePath is the directory to create and fileName is the file's path relative to home, which
     * must lie inside filePath; directories come first because Files.write does not create
     * parents, and with default options it creates or truncates the file.
     */
    private void createJoinKeyFile(String homeFullPath, String filePath,  String fileName, String fileContent) throws IOException {
        File joinKeyDir = new File(homeFullPath, filePath);
        Files.createDirectories(joinKeyDir.toPath());

        File joinKeyFile = new File(homeFullPath, fileName);
        Files.write(joinKeyFile.toPath(), fileContent.getBytes(UTF_8));
    }

    /**
     * Sets the home property that builders without withHome depend on; it is cleared after each
     * test.
     */
    private void setHomeDir(String productHome) {
        System.setProperty("jf.product.home", productHome);
    }

    /**
     * System properties are shared by the whole JVM, so without this a value such as the masterKey
     * set in getMasterKeyValueUserDefined would carry over and make getMasterKeyWhenNotDefined
     * find a key.
     */
    @AfterEach
    void cleanSystemProps() {
        System.clearProperty("jf.product.home");
        System.clearProperty("jf.shared.security.masterKeyFile");
        System.clearProperty("jf.shared.security.masterKey");
        System.clearProperty("jf.shared.security.joinKeyFile");
        System.clearProperty(SysConfigConstants.SYS_JOIN_KEY);
    }
}
