/*
 * Delivers an SDK call's outcome: data on success, or a code and message on failure.
 */
package com.evdelix.channel_base.interfaces;

public interface UnionCallBack<T> {
    void onSuccess(T data);

    void onFailure(int code, String msg);
}
