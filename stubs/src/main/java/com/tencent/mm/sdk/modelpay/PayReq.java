// Stand-in for the WeChat SDK: payment request.
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    /**
     * Keys are bare field names; the SDK uses prefixed keys such as _wxapi_payreq_appid.
     */
    @Override
    public void toBundle(Bundle b) {
        super.toBundle(b);
        b.putString("appId", appId);
        b.putString("partnerId", partnerId);
        b.putString("prepayId", prepayId);
        b.putString("packageValue", packageValue);
        b.putString("nonceStr", nonceStr);
        b.putString("timeStamp", timeStamp);
        b.putString("sign", sign);
    }
}
