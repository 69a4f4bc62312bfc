// Stand-in for the QQ SDK: shares to the QQ app by Intent and relays its result.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Tencent {
    public static final int REQUEST_CODE = 10103;
    private static final String PACKAGE = "com.tencent.mobileqq";
    private static IUiListener kept;

    /**
     * The app id and context are ignored here.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        try {
            activity.getPackageManager().getPackageInfo(PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new UiError(-1, "QQ is not installed", PACKAGE));
            return;
        }
        kept = listener;
        activity.startActivityForResult(new Intent(Intent.ACTION_SEND).setPackage(PACKAGE)
                .putExtras(params), REQUEST_CODE);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
            IUiListener listener) {
        IUiListener l = listener != null ? listener : kept;
        if (requestCode != REQUEST_CODE || l == null
                || resultCode != Activity.RESULT_OK && resultCode != Activity.RESULT_CANCELED) {
            return false;
        }
        kept = null;
        if (resultCode == Activity.RESULT_OK) l.onComplete(data);
        else l.onCancel();
        return true;
    }
}
