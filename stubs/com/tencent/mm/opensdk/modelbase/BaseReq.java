/*
 * Stand-in for WeChat's SDK: a request to the WeChat app.
 */
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    /** Writes the request's fields into what the WeChat app is started with. */
    public abstract void toBundle(Bundle b);
}
