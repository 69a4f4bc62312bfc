// Stand-in for the WeChat SDK: creates an IWXAPI that hands requests to the WeChat app by Intent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context, appId);
    }

    private static final class Api implements IWXAPI {
        private static final String PACKAGE = "com.tencent.mm";
        private final Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean registerApp(String appId) {
            // Only stores the id and always returns true; the SDK checks the installed WeChat app
            // first.
            this.appId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // Sends without checking request fields, unlike the SDK.
            if (appId == null || !isWXAppInstalled()) return false;
            Bundle b = new Bundle();
            req.toBundle(b);
            context.startActivity(new Intent("com.tencent.mm.sdk.REQUEST").setPackage(PACKAGE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(b));
            return true;
        }
    }
}
