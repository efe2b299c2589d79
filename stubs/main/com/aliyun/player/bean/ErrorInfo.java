// Stand-in for the Aliyun VOD player's error (com.aliyun.player, not served): a code, its
// message and extra text.
package com.aliyun.player.bean;

public class ErrorInfo {
    public enum ErrorCode {
        ERROR_LOADING_TIMEOUT(537067524), ERROR_SERVER_POP_TOKEN_EXPIRED(536936707);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final ErrorCode code;
    private final String msg;

    public ErrorInfo(ErrorCode code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Always empty here, unlike the real error.
     */
    public String getExtra() {
        return "";
    }
}
