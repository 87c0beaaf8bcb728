package com.jalrenor.sysconf;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Optional;

/**
 * The product's keys, key files and service URLs, read through a {@link SysConfig}.
 */
public class SysConfigHelper {
    private static final String MASTER_KEY = "shared.security.masterKey";
    private static final String MASTER_KEY_FILE = "shared.security.masterKeyFile";
    private static final String JOIN_KEY = "shared.security.joinKey";
    private static final String JOIN_KEY_FILE = "shared.security.joinKeyFile";
    private static final String BOOTSTRAP_KEY_READ_TIMEOUT_MS = "shared.security.bootstrapKeyReadTimeoutMs";
    private static final String ROUTER_INTERNAL_PORT = "router.entrypoints.internalPort";
    private static final String ROUTER_EXTERNAL_PORT = "router.entrypoints.externalPort";
    private static final String JOIN_KEY_VALUE_SOURCE = "system resource";

    private final SysConfig config;
    /**
     * The product paths do not depend on the service.
     */
    private final SysLayout layout;
    private volatile String masterKey;

    SysConfigHelper(SysConfig config) {
        this.config = config;
        this.layout = new SysLayout(config.getHomeDir().toFile(), SysConfig.SHARED);
    }

    /**
     * The configured master key file, else the default one under the home.
     */
    public String getMasterKeyFile() {
        return config.getRaw(MASTER_KEY_FILE)
                .orElseGet(() -> new File(layout.getProductEtcSecurity(), "master.key").getAbsolutePath());
    }

    /**
     * The configured master key, else the master key file's content, trimmed. Read without decryption, since the
     * decryption needs it; once found it is kept in memory.
     */
    public Optional<String> getMasterKey() {
        if (masterKey == null) {
            masterKey = config.getRaw(MASTER_KEY)
                    .or(() -> Optional.of(new File(getMasterKeyFile())).filter(File::exists).map(SysConfigHelper::readFile))
                    .map(String::trim)
                    .filter(key -> !key.isEmpty())
                    .orElse(null);
        }
        return Optional.ofNullable(masterKey);
    }

    /**
     * The configured join key file, else the default one under the home.
     */
    public String getJoinKeyFile() {
        return config.get(JOIN_KEY_FILE)
                .orElseGet(() -> new File(layout.getProductEtcSecurity(), "join.key").getAbsolutePath());
    }

    public String getBootstrapJoinKeyFile() {
        return new File(layout.getProductBootstrapAccessEtcSecurity(), "join.key").getAbsolutePath();
    }

    /**
     * The join key from the first of: the configured join key, the bootstrap join key file, the join key file (a
     * relative path resolves against the home). The key is trimmed, then decrypted.
     */
    public Optional<JoinKeyData> getJoinKeyData() {
        Optional<String> joinKey = config.getRaw(JOIN_KEY);
        if (joinKey.isPresent()) {
            return Optional.of(joinKeyData(joinKey.get(), true, JOIN_KEY_VALUE_SOURCE));
        }
        File bootstrapFile = new File(getBootstrapJoinKeyFile());
        if (bootstrapFile.exists()) {
            return Optional.of(joinKeyData(readFile(bootstrapFile), false, bootstrapFile.getAbsolutePath()));
        }
        String joinKeyFile = getJoinKeyFile();
        File file = config.getHomeDir().resolve(joinKeyFile).toFile();
        if (file.exists()) {
            return Optional.of(joinKeyData(readFile(file), true, joinKeyFile));
        }
        return Optional.empty();
    }

    public Optional<String> getJoinKey() {
        return getJoinKeyData().map(JoinKeyData::getKey);
    }

    public String getRouterUrl() {
        return "http://localhost:" + config.getInt(ROUTER_INTERNAL_PORT, 8046);
    }

    public int getRouterExternalPort() {
        return config.getInt(ROUTER_EXTERNAL_PORT, 8082);
    }

    public String getArtifactoryUrl() {
        return getRouterUrl() + "/artifactory";
    }

    public String getXrayUrl() {
        return getRouterUrl() + "/xray";
    }

    public String getDistributionUrl() {
        return getRouterUrl() + "/distribution";
    }

    public String getAccessUrl() {
        return getRouterUrl() + "/access";
    }

    public String getMetadataUrl() {
        return getRouterUrl() + "/metadata";
    }

    public long getBootstrapKeyReadTimeoutMs() {
        return config.getLong(BOOTSTRAP_KEY_READ_TIMEOUT_MS, 60_000L);
    }

    private JoinKeyData joinKeyData(String key, boolean shouldVerify, String source) {
        return JoinKeyData.builder()
                .key(config.decrypt(JOIN_KEY, key.trim()))
                .shouldVerify(shouldVerify)
                .source(source)
                .build();
    }

    private static String readFile(File file) {
        try {
            return Files.readString(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("Failed reading " + file, e);
        }
    }
}
