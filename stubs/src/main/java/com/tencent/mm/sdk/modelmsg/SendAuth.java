// Stand-in for the WeChat SDK: login (auth) request.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendAuth {

    public static class Req extends BaseReq {
        public String scope;

        @Override
        public void toBundle(Bundle b) {
            super.toBundle(b);
            b.putString("scope", scope);
        }
    }
}
