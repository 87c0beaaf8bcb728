// Stand-in for the maker's org.jfrog.common library, which can't be had: only what this project calls.
package org.jfrog.common;

/**
 * An error whose message must not carry the data that caused it, since that data may be secret.
 */
public class JsonSensitiveDataException extends RuntimeException {

    public JsonSensitiveDataException(String message) {
        super(message);
    }
}
