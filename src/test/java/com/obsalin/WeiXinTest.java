/*
 * Robolectric tests for the WeChat and QQ jobs that arrive through the page bridge. Each test
 * builds MainActivity with a chosen set of packages installed and sends one JSON job through
 * TestApp.adapter. It then checks the intent the app started, the alert it showed, or the callback
 * it loaded into the WebView. The order test runs a loopback server and recomputes the MD5 sign
 * from the XML the app posted to it.
 */
package com.obsalin;

import static com.obsalin.TestApp.adapter;
import static com.obsalin.TestApp.callback;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.obsalin.core.AppConfig;
import com.obsalin.core.EncryptHelper;
import com.sun.net.httpserver.HttpServer;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

/** The WeChat and QQ jobs: order, pay, login, share. */
@RunWith(RobolectricTestRunner.class)
public class WeiXinTest {

    /**
     * A share job with its last field left off: each test appends a 'target' and the closing
     * brace. Jobs are written with single quotes throughout.
     */
    static final String SHARE = "{'adapter':'share','url':'http://example.com/p','title':'T','desc':'D','imgurl':'',";

    /**
     * Packages are registered after the activity is set up, so the app finds them when a later job
     * checks for them; with no names, nothing is installed.
     */
    static MainActivity startWith(String... installed) {
        MainActivity app = TestApp.start();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        for (String name : installed) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            packages.installPackage(info);
        }
        return app;
    }

    static String alert() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void weixinorderPostsSignedXmlAndReportsTheAnswerAs22() throws Exception {
        AtomicReference<String> posted = new AtomicReference<>();
        HttpServer server = TestApp.server(exchange -> {
            // The body is captured on the server's thread, and the AtomicReference makes it
            // visible to the test thread afterwards.
            posted.set(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            TestApp.reply(exchange, "<xml><return_code><![CDATA[SUCCESS]]></return_code><prepay_id>wx42</prepay_id></xml>");
        });
        MainActivity app = startWith();
        // This is set after start, so the order goes to the loopback server rather than the
        // configured address.
        AppConfig.weixinorderurl = TestApp.url(server, "/pay/unifiedorder");
        adapter(app, "{'adapter':'weixinorder','transmarker':'x','total_fee':'1','body':'book'}");
        String answer = callback(app, 22);
        // The code 22 answer carries the server's reply, so both the prepay id and the return code
        // must appear in it.
        assertTrue(answer, answer.contains("wx42") && answer.contains("SUCCESS"));

        Map<String, String> fields = new TreeMap<>();
        // Only leaf elements with plain text are matched, and the backreference makes the closing
        // tag match the opening one. The outer xml element holds child tags, so it is skipped.
        Matcher element = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(posted.get());
        while (element.find()) {
            fields.put(element.group(1), element.group(2));
        }
        // The sign is removed because it is not part of its own input.
        String sign = fields.remove("sign");
        assertEquals("book", fields.get("body"));
        // adapter and transmarker are bridge-only keys and must not reach the order server.
        assertNull(fields.get("adapter"));
        assertNull(fields.get("transmarker"));
        // TreeMap iterates in key order, so the string is key=value pairs from a to z, each ending
        // in &. If only body and total_fee were present, it would read "body=book&total_fee=1&"
        // before key= is added.
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            signed.append(field.getKey()).append('=').append(field.getValue()).append('&');
        }
        // The expected sign is the uppercase hex MD5 of the sorted pairs followed by key= and the
        // private key.
        assertEquals(EncryptHelper.Md5(signed + "key=" + AppConfig.weixinprikey).toUpperCase(), sign);
        server.stop(0);
    }

    @Test
    public void weixinpayHandsASignedPayReqToWeChat() {
        // With com.tencent.mm installed, the pay request goes to WeChat instead of ending in an
        // alert.
        MainActivity app = startWith("com.tencent.mm");
        adapter(app, "{'adapter':'weixinpay','prepay_id':'wx42'}");
        Intent req = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", req.getPackage());
        assertEquals("wx42", req.getStringExtra("prepayId"));
        // This is the same scheme as the order sign, over the fixed pay fields in key order with
        // package set to Sign=WXPay. Nonce and timestamp are taken from the intent because the app
        // generates them.
        String signed = "appid=" + AppConfig.weixinappid + "&noncestr=" + req.getStringExtra("nonceStr")
                + "&package=Sign=WXPay&partnerid=" + AppConfig.weixinmchid + "&prepayid=wx42&timestamp="
                + req.getStringExtra("timeStamp") + "&key=" + AppConfig.weixinprikey;
        assertEquals(EncryptHelper.Md5(signed).toUpperCase(), req.getStringExtra("sign"));
    }

    @Test
    public void weixinloginAsksWeChatForUserInfo() {
        MainActivity app = startWith("com.tencent.mm");
        adapter(app, "{'adapter':'weixinlogin'}");
        assertEquals("snsapi_userinfo", shadowOf(app).getNextStartedActivity().getStringExtra("scope"));
    }

    @Test
    public void weChatJobsAlertInsteadWhenWeChatIsMissing() {
        MainActivity app = startWith();
        // Pay, login and share to WeChat must each open an alert when WeChat is absent. The reset
        // clears the previous dialog, so a stale one cannot pass the check.
        for (String job : new String[]{"{'adapter':'weixinpay','prepay_id':'wx42'}", "{'adapter':'weixinlogin'}",
                SHARE + "'target':'WXSceneSession'}"}) {
            ShadowAlertDialog.reset();
            adapter(app, job);
            assertTrue(job, ShadowAlertDialog.getLatestAlertDialog().isShowing());
        }
        // Only the last job's message is compared.
        assertEquals("您没有安装微信客户端", alert());
        // No job may start an activity while WeChat is missing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void weixinloginAlertsWhenNoAppIdIsSet() {
        MainActivity app = startWith("com.tencent.mm");
        // weixinappid is a static field, and this test leaves it null after it ends.
        AppConfig.weixinappid = null;
        adapter(app, "{'adapter':'weixinlogin'}");
        assertEquals("未配置微信应用ID", alert());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void shareToTheTimelineCarriesThePageUrlAndTitle() {
        MainActivity app = startWith("com.tencent.mm");
        adapter(app, SHARE + "'target':'WXSceneTimeline'}");
        Intent req = shadowOf(app).getNextStartedActivity();
        assertEquals("http://example.com/p", req.getStringExtra("webpageUrl"));
        assertEquals("T", req.getStringExtra("title"));
        // A target of WXSceneTimeline must set scene 1 on the request.
        assertEquals(1, req.getIntExtra("scene", -1));
    }

    @Test
    public void qqShareResultReachesTheUser() {
        MainActivity app = startWith("com.tencent.mobileqq");
        adapter(app, SHARE + "'target':'qqshare'}");
        // QQ share is started for a result, so its outcome returns through the activity result
        // path.
        ShadowActivity.IntentForResult share = shadowOf(app).getNextStartedActivityForResult();
        assertEquals("com.tencent.mobileqq", share.intent.getPackage());
        assertEquals("http://example.com/p", share.intent.getStringExtra("targetUrl"));
        // Delivering RESULT_OK with an empty intent must make the app report success.
        shadowOf(app).receiveResult(share.intent, Activity.RESULT_OK, new Intent());
        assertEquals("分享成功", alert());

        // With QQ removed, the same job must fail with a message that begins with 分享失败; the rest
        // of the message is not checked.
        shadowOf(app.getPackageManager()).removePackage("com.tencent.mobileqq");
        adapter(app, SHARE + "'target':'qqshare'}");
        assertTrue(alert(), alert().startsWith("分享失败"));
    }
}
