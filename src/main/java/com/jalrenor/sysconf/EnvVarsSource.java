package com.jalrenor.sysconf;

import java.util.Locale;
import java.util.Map;

/**
 * The "JF_" environment variables of the process, or of a given map.
 */
public class EnvVarsSource {
    private static final String PREFIX = "JF_";

    private final Map<String, String> envVars;

    public EnvVarsSource() {
        this(System.getenv());
    }

    public EnvVarsSource(Map<String, String> envVars) {
        this.envVars = envVars;
    }

    /**
     * The value of the environment variable {@link #toEnvVarKey(String)} of the key, or null.
     */
    public String get(String key) {
        return envVars.get(toEnvVarKey(key));
    }

    /**
     * "JF_" + the key with dots as underscores and hyphens dropped, upper-cased: "a.b-c" gives "JF_A_BC".
     */
    public static String toEnvVarKey(String key) {
        return PREFIX + key.replace('.', '_').replace("-", "").toUpperCase(Locale.ROOT);
    }
}
