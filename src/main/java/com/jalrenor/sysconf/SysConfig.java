package com.jalrenor.sysconf;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * A product's configuration. A key resolves from the first source that holds it: system properties ("jf." +
 * key), environment variables ("JF_" + key, see {@link EnvVarsSource#toEnvVarKey(String)}), the system.yaml
 * and the defaults given in code. Within each source a service key ("router.port") is looked up first, then
 * its shared key ("shared.port"). Encrypted values come back decrypted.
 */
public class SysConfig {
    static final String SHARED = "shared";
    private static final String PRODUCT_HOME = "product.home";

    private final Path homeDir;
    private final SysPropsSource sysProps;
    private final EnvVarsSource envVars;
    private final SysYamlSource systemYaml;
    private final Map<String, String> defaults;
    private final SecretKeyMatcher secretKeyMatcher;
    private final SysConfigHelper helper;
    private final SysConfigDecryptionHandler decryptionHandler;

    private SysConfig(Path homeDir, SysPropsSource sysProps, EnvVarsSource envVars, SysYamlSource systemYaml,
            Map<String, String> defaults, SecretKeyMatcher secretKeyMatcher) {
        this.homeDir = homeDir;
        this.sysProps = sysProps;
        this.envVars = envVars;
        this.systemYaml = systemYaml;
        this.defaults = defaults;
        this.secretKeyMatcher = secretKeyMatcher;
        this.helper = new SysConfigHelper(this);
        this.decryptionHandler = new SysConfigDecryptionHandler(this);
    }

    /**
     * The value of the key, decrypted; empty when no source holds it or the key is empty.
     *
     * @throws NullPointerException for a null key
     */
    public Optional<String> get(String key) {
        return resolve(key).map(ConfigValueSource::value);
    }

    public String get(String key, String defaultValue) {
        return get(key).orElse(defaultValue);
    }

    public String getOrFail(String key) {
        return get(key).orElseThrow(() -> new MissingKeyException(key));
    }

    /**
     * @throws NumberFormatException when the value is present but not an int
     */
    public int getInt(String key, int defaultValue) {
        return get(key).map(Integer::parseInt).orElse(defaultValue);
    }

    /**
     * @throws NumberFormatException when the value is present but not a long
     */
    public long getLong(String key, long defaultValue) {
        return get(key).map(Long::parseLong).orElse(defaultValue);
    }

    /**
     * A present value is true only when it is "true", in any case.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return get(key).map(Boolean::parseBoolean).orElse(defaultValue);
    }

    public Path getHomeDir() {
        return homeDir;
    }

    public SysConfigHelper helper() {
        return helper;
    }

    public String decrypt(String key, String value) {
        return decryptionHandler.decrypt(key, value);
    }

    public boolean isSecretKey(String key) {
        return secretKeyMatcher.isSecretKey(key);
    }

    /**
     * The shared key of a key: its first segment replaced by "shared". A key without a dot stays as it is.
     */
    public String toSharedKey(String key) {
        int dot = key.indexOf('.');
        return dot < 0 ? key : SHARED + key.substring(dot);
    }

    /**
     * Each key that has a default, sorted, with the source that resolves it and its value, secrets masked; one a
     * line.
     */
    public String printableEffectiveConfig() {
        return defaults.keySet().stream()
                .sorted()
                .flatMap(key -> resolve(key).stream())
                .map(ConfigValueSource::toString)
                .collect(Collectors.joining("\n"));
    }

    /**
     * The value of the key as its source holds it, not decrypted.
     */
    Optional<String> getRaw(String key) {
        return resolve(key).map(ConfigValueSource::rawValue);
    }

    private Optional<ConfigValueSource> resolve(String key) {
        Objects.requireNonNull(key, "Null keys are not allowed");
        if (key.isEmpty()) {
            return Optional.empty();
        }
        String sharedKey = toSharedKey(key);
        List<String> keys = key.equals(sharedKey) ? List.of(key) : List.of(key, sharedKey);
        return find(key, keys, sysProps::get, ConfigValueSource::systemPropertySource)
                .or(() -> find(key, keys, envVars::get, ConfigValueSource::environmentSource))
                .or(() -> find(key, keys, systemYaml::get, ConfigValueSource::fileSource))
                .or(() -> find(key, keys, defaults::get, ConfigValueSource::defaultSource));
    }

    private Optional<ConfigValueSource> find(String key, List<String> keys, Function<String, String> source,
            SourceFactory factory) {
        return keys.stream()
                .map(source)
                .filter(Objects::nonNull)
                .findFirst()
                .map(value -> factory.create(this, key, value));
    }

    /**
     * The product home of the running process, absolute.
     *
     * @throws IllegalStateException when neither jf.product.home nor JF_PRODUCT_HOME is set
     */
    public static File detectAbsoluteHomeDir() {
        return detectJFrogProductHome(new SysPropsSource(), new EnvVarsSource()).toFile();
    }

    /**
     * The product home from the system property, else from the environment variable, absolute.
     *
     * @throws IllegalStateException when neither holds it
     */
    public static Path detectJFrogProductHome(SysPropsSource sysProps, EnvVarsSource envVars) {
        String home = Optional.ofNullable(sysProps.get(PRODUCT_HOME))
                .orElseGet(() -> envVars.get(PRODUCT_HOME));
        if (home == null) {
            throw new IllegalStateException("Failed to create system config. JFrog product home wasn't supplied and " +
                    "couldn't be detected in environment variable '" + EnvVarsSource.toEnvVarKey(PRODUCT_HOME) +
                    "' or in system property '" + SysPropsSource.toSysPropsKey(PRODUCT_HOME) + "'");
        }
        return Paths.get(home).toAbsolutePath();
    }

    @FunctionalInterface
    private interface SourceFactory {
        ConfigValueSource create(SysConfig config, String key, String value);
    }

    public static class Builder {
        private String home;
        private File systemYamlFile;
        private InputStream systemYamlStream;
        private Map<String, String> mockEnvVars;
        private Map<String, String> defaults = Map.of();
        private SecretKeyMatcher secretKeyMatcher = new DefaultSecretKeyMatcher();

        public Builder withHome(String home) {
            this.home = home;
            return this;
        }

        public Builder withSystemYaml(File systemYaml) {
            this.systemYamlFile = systemYaml;
            return this;
        }

        /**
         * The stream is read by {@link #build()}; the caller closes it.
         */
        public Builder withSystemYaml(InputStream systemYaml) {
            this.systemYamlStream = systemYaml;
            return this;
        }

        /**
         * Stands in for the process environment.
         */
        public Builder withMockEnvVars(Map<String, String> envVars) {
            this.mockEnvVars = envVars;
            return this;
        }

        public Builder withDefaults(Map<String, String> defaults) {
            this.defaults = defaults;
            return this;
        }

        public Builder withSecretKeyMatcher(SecretKeyMatcher secretKeyMatcher) {
            this.secretKeyMatcher = secretKeyMatcher;
            return this;
        }

        /**
         * @throws IllegalStateException when no home is given and none can be detected
         * @throws com.jalrenor.sysconf.exception.SystemConfigurationException when the system.yaml isn't valid
         */
        public SysConfig build() {
            SysPropsSource sysProps = new SysPropsSource();
            EnvVarsSource envVars = mockEnvVars == null ? new EnvVarsSource() : new EnvVarsSource(mockEnvVars);
            Path homeDir = home == null ? detectJFrogProductHome(sysProps, envVars) : Paths.get(home).toAbsolutePath();
            return new SysConfig(homeDir, sysProps, envVars, readSystemYaml(homeDir), defaults, secretKeyMatcher);
        }

        private SysYamlSource readSystemYaml(Path homeDir) {
            if (systemYamlStream != null) {
                return new SysYamlSource(systemYamlStream);
            }
            File file = systemYamlFile != null ? systemYamlFile
                    : new File(new SysLayout(homeDir.toFile(), SHARED).getProductEtc(), "system.yaml");
            if (systemYamlFile == null && !file.exists()) {
                return new SysYamlSource(null);
            }
            try (InputStream in = new FileInputStream(file)) {
                return new SysYamlSource(in);
            } catch (IOException e) {
                throw new UncheckedIOException("Failed reading system configuration file " + file, e);
            }
        }
    }
}
