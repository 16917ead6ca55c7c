package com.github.mvp.bean;

/**
 * A server answer holding one object: status is the string "true" on success.
 */
public class ServerBean<T> {
    /**
     * Text, not a boolean: the answer succeeded only when it equals "true".
     */
    private String status;
    private String errorMsg;
    private T param;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public T getParam() {
        return param;
    }

    public void setParam(T param) {
        this.param = param;
    }
}
