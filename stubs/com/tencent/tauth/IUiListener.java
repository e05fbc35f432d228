/*
 * Stand-in for QQ's SDK: receives the answer of QQ's authorisation screen.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
