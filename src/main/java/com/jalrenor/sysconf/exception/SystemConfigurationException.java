package com.jalrenor.sysconf.exception;

/**
 * Thrown when the system configuration can't be read.
 */
public class SystemConfigurationException extends RuntimeException {

    public SystemConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
