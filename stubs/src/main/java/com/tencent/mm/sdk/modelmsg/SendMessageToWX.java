// Stand-in for the WeChat SDK: share-message request.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;
        public static final int WXSceneFavorite = 2;

        public WXMediaMessage message;
        public int scene;

        @Override
        public void toBundle(Bundle b) {
            super.toBundle(b);
            b.putInt("scene", scene);
            // Only title, description and page URL are written here; the WeChat SDK also packs the
            // thumbnail.
            if (message != null) {
                b.putString("title", message.title);
                b.putString("description", message.description);
                if (message.mediaObject != null) {
                    b.putString("webpageUrl", message.mediaObject.webpageUrl);
                }
            }
        }
    }
}
