/*
 * Shows the result of a QQ share to the user as an alert through the bridge.
 */
package com.obsalin.share;

import com.obsalin.core.JsAdapterHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;

//QQ分享结果提示
public class TencentHelper implements IUiListener {

    JsAdapterHelper jsAdapter;

    public TencentHelper(JsAdapterHelper jsAdapter) {
        this.jsAdapter = jsAdapter;
    }

    @Override
    public void onComplete(Object response) {
        Alert("分享成功");
    }

    @Override
    public void onError(UiError error) {
        Alert("分享失败：" + error.errorMessage);
    }

    @Override
    public void onCancel() {
        Alert("分享已取消");
    }

    private void Alert(String message) {
        try {
            // The text is written into the bridge's current request because Alert reads "message"
            // from there. That request's own message is overwritten.
            jsAdapter.jsondict.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsAdapter.Alert();
    }
}
