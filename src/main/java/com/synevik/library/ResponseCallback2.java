package com.synevik.library;

/**
 * The answer to a request of {@link SupportApi}: its HTTP status and what it returned.
 */
public interface ResponseCallback2 {
    void onSuccess(int status, Object result);

    void onFailure(int status, Object result);
}
