// Stand-in for the maker's crypto library (org.jfrog.security.crypto), which can't be had: only what this project calls.
package org.jfrog.security.crypto.exception;

public class CryptoRuntimeException extends RuntimeException {

    public CryptoRuntimeException(String message) {
        super(message);
    }

    public CryptoRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
