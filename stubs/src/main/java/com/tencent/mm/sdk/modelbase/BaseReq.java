// Stand-in for the WeChat SDK: common base of requests sent to the WeChat app.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    public void toBundle(Bundle b) {
        b.putString("transaction", transaction);
    }
}
