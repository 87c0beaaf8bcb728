/*
 * Pairs a configuration value, kept in the form its source stored it, with a label naming that
 * source; each static factory sets the label, and value() decrypts through the owning SysConfig on
 * every call rather than storing the result.
 */
package com.jalrenor.sysconf;

/**
 * A config value and the source that gave it.
 */
public class ConfigValueSource {
    private static final String MASK = "*****";

    private final SysConfig config;
    private final String key;
    private final String rawValue;
    private final String sourceName;
    private final String details;

    private ConfigValueSource(SysConfig config, String key, String rawValue, String sourceName, String details) {
        this.config = config;
        this.key = key;
        this.rawValue = rawValue;
        this.sourceName = sourceName;
        this.details = details;
    }

    public static ConfigValueSource defaultSource(SysConfig config, String key, String value) {
        return new ConfigValueSource(config, key, value, "Default Value", "");
    }

    public static ConfigValueSource environmentSource(SysConfig config, String key, String value) {
        // The details name the environment variable built from the key passed in: "router.port"
        // gives ": JF_ROUTER_PORT".
        return new ConfigValueSource(config, key, value, "Environment Variable", ": " + EnvVarsSource.toEnvVarKey(key));
    }

    public static ConfigValueSource fileSource(SysConfig config, String key, String value) {
        return new ConfigValueSource(config, key, value, "File", "");
    }

    public static ConfigValueSource systemPropertySource(SysConfig config, String key, String value) {
        return new ConfigValueSource(config, key, value, "System Property", "");
    }

    /**
     * The value, decrypted.
     */
    public String value() {
        // Decrypting on each call means a master key that appears after construction is still
        // used.
        return config.decrypt(key, rawValue);
    }

    /**
     * The value as its source holds it, not decrypted.
     */
    String rawValue() {
        return rawValue;
    }

    public String details() {
        return details;
    }

    @Override
    public String toString() {
        // Secret keys print the mask without calling value(), so nothing is decrypted for them:
        // with the default matcher, "shared.password" from the defaults prints "shared.password
        // (Default Value): *****".
        return key + " (" + sourceName + details + "): " + (config.isSecretKey(key) ? MASK : value());
    }
}
