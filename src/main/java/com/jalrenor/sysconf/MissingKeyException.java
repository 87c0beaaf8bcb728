package com.jalrenor.sysconf;

/**
 * Thrown by {@link SysConfig#getOrFail(String)} when no source holds the key.
 */
public class MissingKeyException extends RuntimeException {

    public MissingKeyException(String key) {
        super("Missing configuration key: " + key);
    }
}
