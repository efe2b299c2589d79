// Stand-in for OkGo 2.x (com.lzy.okgo, not served): an answer the server gave but that is no result.
package com.lzy.okgo.exception;

public class OkGoException extends Exception {
    public OkGoException(String message) {
        super(message);
    }
}
