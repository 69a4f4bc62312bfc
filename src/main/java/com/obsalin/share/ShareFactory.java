/*
 * Shares a web page to a target chosen from the JsAdapterHelper's jsondict, and the whole share
 * runs inside the constructor. The constructor reads the fields and picks the type and target, and
 * ShareWebPage then dispatches to the WeChat API or to the Tencent SDK for QQ and Qzone. WeChat
 * shares need the API created and registered first, while QQ results go to a TencentHelper built
 * on the same adapter. Every new instance shares again.
 */
package com.obsalin.share;

import android.app.Activity;
import android.os.Bundle;

import com.obsalin.core.AppConfig;
import com.obsalin.core.JsAdapterHelper;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

public class ShareFactory {
    /**
     * The target tag from jsondict, "WXSceneSession" by default; it also selects the WeChat scene.
     */
    public String target;
    /**
     * Set only by WeiXinCreate.
     */
    public IWXAPI iwxapi;
    private String desc;            //描述
    private String title;           //显示标题
    private String imgurl;          //图文连结
    private String appname;         //分享来源
    private String url;             //链接地址
    private Activity activity;
    JsAdapterHelper jsAdapter;
    public ShareFactory(Activity activity, JsAdapterHelper jsAdapter) {
        JSONObject dict = jsAdapter.jsondict;
        this.jsAdapter = jsAdapter;
        this.activity = activity;
        try {
            // url, title and desc are required: getString throws if any is missing, the catch
            // below prints the stack trace, and nothing is shared.
            url = dict.getString("url");                //网页分享使用数据
            title = dict.getString("title");            //网页分享使用数据
            desc = dict.getString("desc");              //网页分享使用数据
            // optString gives "" when imgurl is missing, so the image is optional.
            imgurl = dict.optString("imgurl");          //网页分享使用数据
            // Falls back to a fixed app name when appname is absent.
            appname= dict.has("appname") ? dict.getString("appname") : "示例应用";//分享源头
            String fenlei="webpage";                    //分类(网页分享)
            if(dict.has("type")) fenlei=dict.getString("type");
            target = "WXSceneSession";                  //会话 WXSceneTimeline（朋友圈） WXSceneFavorite（收藏）
            if (dict.has("target")) //取得分享目标标识
                target = dict.getString("target");
            // Only the "webpage" type is handled; any other type reads the fields and shares
            // nothing.
            switch (fenlei) {
                case "webpage":
                    ShareWebPage();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //=================分享到其他（WEB跳转）==================//
    private void ShareWebPage() {
        try {
            // The three WeChat scene names go through WeChat, "qqshare" and "qzoneshare" go to QQ,
            // and any other target does nothing.
            switch (target) {
                case "WXSceneSession":
                case "WXSceneTimeline":
                case "WXSceneFavorite":
                    if(WeiXinCreate()) ShareWebPageInWeixin();
                    break;
                case "qqshare":
                    ShareWebPageInQQ();
                    break;
                case "qzoneshare":
                    ShareWebPageInQzone();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //=================创建微信分享接口==================//
    private boolean WeiXinCreate(){
        // Unlike the payment version, a null weixinappid shows an alert and returns false; a
        // missing client also alerts and returns false, and an exception returns false without a
        // message.
        boolean isok=false;
        try {
            if (AppConfig.weixinappid != null) {
                iwxapi = WXAPIFactory.createWXAPI(activity, null);
                if (!iwxapi.isWXAppInstalled()) {
                    jsAdapter.jsondict.put("message", "您没有安装微信客户端");
                    jsAdapter.Alert();
                    return isok;
                }
                iwxapi.registerApp(AppConfig.weixinappid);
            } else {
                jsAdapter.jsondict.put("message", "未配置微信应用ID");
                jsAdapter.Alert();
                return isok;
            }
            isok=true;
        }
        catch (Exception ex){
        }
        return isok;
    }

    //=================分享到微信==================//
    private void ShareWebPageInWeixin() {
        try {
            // Only url, title and desc reach WeChat; imgurl and appname are not used on this path.
            WXWebpageObject webPage = new WXWebpageObject(); // 初始化一个WXWebpageObject对象
            webPage.webpageUrl = url; // 填写分享的url
            WXMediaMessage msg = new WXMediaMessage(webPage); // 用WXWebpageObject对象初始化一个WXMediaMessage对象
            msg.title = title; // 填写标题

            msg.description = desc; // 填写描述

            SendMessageToWX.Req req = new SendMessageToWX.Req(); // 构造一个Req
            // A type of "url" yields an id such as "url1700000000123".
            req.transaction = buildTransaction("url"); // transaction字段用于唯一标识一个请求
            req.message = msg;
            // The target name maps to a number and then to the SDK scene constant; since
            // ShareWebPage calls this only for the three WeChat names, one of the three cases
            // always sets req.scene.
            int scene=-1;//0:会话;1:朋友圈;2:收藏;-1:未知目标
            switch (target) {
                case "WXSceneSession"://会话
                    scene = 0;
                    break;
                case "WXSceneTimeline"://朋友圈
                    scene = 1;
                    break;
                case "WXSceneFavorite"://收藏
                    scene = 2;
                    break;
            }
            switch (scene){
                case 0:
                    req.scene=SendMessageToWX.Req.WXSceneSession;
                    break;
                case 1:
                    req.scene=SendMessageToWX.Req.WXSceneTimeline;
                    break;
                case 2:
                    req.scene=SendMessageToWX.Req.WXSceneFavorite;
                    break;
            }
            iwxapi.sendReq(req);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //=================分享到QQ==================//
    private void ShareWebPageInQQ() {
        Bundle params = new Bundle();
        // The same fields are read for QQ and Qzone; this bundle also carries imageUrl.
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", url);
        params.putString("imageUrl", imgurl);
        params.putString("appName", appname);
        // A new Tencent instance is created for each share from AppConfig.qqappid and the
        // application context.
        Tencent mTencent = Tencent.createInstance(AppConfig.qqappid,
                activity.getApplicationContext());

        // The share result goes to a TencentHelper built on jsAdapter.
        mTencent.shareToQQ(activity, params, new TencentHelper(jsAdapter));
    }

    //=================分享到QQ空间==================//
    private void ShareWebPageInQzone() {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", url);
        params.putString("appName", appname);
        // This flag and the missing imageUrl are the only differences from the QQ bundle; both go
        // through shareToQQ.
        params.putInt("cflag", 1);
        Tencent mTencent = Tencent.createInstance(AppConfig.qqappid,
                activity.getApplicationContext());

        mTencent.shareToQQ(activity, params, new TencentHelper(jsAdapter));
    }

    //=================创建消息标识==================//
    private String buildTransaction(final String type) {
        // The millisecond clock keeps ids apart across calls made in different milliseconds; a
        // null type gives only the digits, for example "1700000000123".
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }
}
