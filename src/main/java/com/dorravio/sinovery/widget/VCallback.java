/*
 * Callback for an operation that ends with a result object or with an error code and message.
 */
package com.dorravio.sinovery.widget;

public interface VCallback {

    void onDone(Object object);

    void onError(int code, String msg);
}
