package com.jalrenor.sysconf;

import lombok.experimental.UtilityClass;

@UtilityClass
public class SysConfigConstants {
    /**
     * The system property that holds the join key.
     */
    public static final String SYS_JOIN_KEY = "jf.shared.security.joinKey";
}
