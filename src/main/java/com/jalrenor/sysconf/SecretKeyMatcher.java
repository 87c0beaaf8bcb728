package com.jalrenor.sysconf;

/**
 * Tells which config keys hold secrets, whose values are masked when printed.
 */
public interface SecretKeyMatcher {

    boolean isSecretKey(String key);
}
