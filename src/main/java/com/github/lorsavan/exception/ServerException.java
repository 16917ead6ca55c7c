/*
 * Checked exception with an optional detail message; the no-argument form leaves the message null.
 */
package com.github.lorsavan.exception;

public class ServerException extends Exception{
    public ServerException(String detailMessage) {
        super(detailMessage);
    }

    public ServerException() {
    }
}
