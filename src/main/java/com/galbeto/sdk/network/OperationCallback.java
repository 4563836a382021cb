/*
 * Delivers the outcome of an asynchronous operation as one ResultEntry. The entry's exception
 * field tells success from failure, and its tag ties the entry back to the request.
 */
package com.galbeto.sdk.network;

/**
 * Result callback of an asynchronous operation.
 */
public interface OperationCallback<T> {

    void callback(ResultEntry<T> result);

    class ResultEntry<T> {
        /** result payload */
        public T item;
        /** null on success */
        public Throwable exception;
        /** tag of the request */
        public Object tag;

        public ResultEntry() {
        }
    }
}
