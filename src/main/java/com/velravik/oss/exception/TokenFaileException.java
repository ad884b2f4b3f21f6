/*
 * Checked exception whose message says why a cloud token could not be obtained.
 */
package com.velravik.oss.exception;

public class TokenFaileException extends Exception {

    private static final long serialVersionUID = -4416521129070062449L;

    public TokenFaileException(String detailMessage) {
        super(detailMessage);
    }
}
