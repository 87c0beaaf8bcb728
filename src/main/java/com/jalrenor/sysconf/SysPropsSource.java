package com.jalrenor.sysconf;

import java.util.Properties;

/**
 * The "jf." system properties, as they were when this source was made.
 */
public class SysPropsSource {
    private static final String PREFIX = "jf.";

    private final Properties properties;

    public SysPropsSource() {
        this(System.getProperties());
    }

    public SysPropsSource(Properties properties) {
        this.properties = (Properties) properties.clone();
    }

    /**
     * The value of the system property "jf." + key, or null.
     */
    public String get(String key) {
        return properties.getProperty(toSysPropsKey(key));
    }

    public static String toSysPropsKey(String key) {
        return PREFIX + key;
    }
}
