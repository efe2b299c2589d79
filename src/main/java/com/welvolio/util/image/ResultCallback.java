/*
 * Receives an image pick's result: a file path on success, or a failure message.
 */
package com.welvolio.util.image;

public interface ResultCallback {
    void Success(String path);

    void Failed(String message);
}
