package com.jalrenor.sysconf;

import java.util.regex.Pattern;

/**
 * A key is secret when it ends, in any case, with key, password, token or secret.
 */
public class DefaultSecretKeyMatcher implements SecretKeyMatcher {
    private static final Pattern SECRET_KEY = Pattern.compile("(?i).*(key|password|token|secret)");

    @Override
    public boolean isSecretKey(String key) {
        return SECRET_KEY.matcher(key).matches();
    }
}
