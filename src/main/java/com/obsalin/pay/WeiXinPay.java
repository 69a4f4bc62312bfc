/*
 * Handles the two WeChat Pay steps for a JsAdapterHelper. makeorder builds a signed parameter set
 * from AppConfig and the adapter's jsondict, posts it as XML on a worker thread, and forwards the
 * parsed reply to JsAdapterHelper.adapterhandler as an AppConfig.WeiXin_Order message. pay reads
 * prepay_id from jsondict, signs a PayReq and hands it to the WeChat API, so jsondict must hold
 * prepay_id by then.
 */
package com.obsalin.pay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obsalin.core.AppConfig;
import com.obsalin.core.DictionaryExtend;
import com.obsalin.core.EncryptHelper;
import com.obsalin.core.JsAdapterHelper;
import com.obsalin.net.HttpConnctionHelper;
import com.obsalin.net.NetHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Random;

import org.json.JSONObject;
import org.json.XML;

public class WeiXinPay {

    Activity activity;
    JsAdapterHelper jsAdapter;
    public IWXAPI iwxapi;
    HttpConnctionHelper post;

    public WeiXinPay(Activity activity, JsAdapterHelper jsAdapter) {
        this.activity = activity;
        this.jsAdapter = jsAdapter;
    }

    //=================创建微信支付接口==================//
    private boolean WeiXinCreate(){
        // A missing WeChat client shows an alert through the adapter and returns false before
        // registration, and any exception also ends in false; when weixinappid is null, nothing is
        // created and true is returned.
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
            }
            isok=true;
        }
        catch (Exception ex){
        }
        return isok;
    }

    //=================统一下单接口==================//
    public void makeorder(){
        final DictionaryExtend dict = new DictionaryExtend();
        dict.keyvalue("appid", AppConfig.weixinappid).//应用ID
                keyvalue("mch_id", AppConfig.weixinmchid).//商户ID
                keyvalue("notify_url", AppConfig.weixinpaynotifyurl).//通知地址
                keyvalue("nonce_str", new Random().nextInt(100000)).//随机数
                keyvalue("spbill_create_ip", NetHelper.getIPv4()).//IP地址
                keyvalue("trade_type", "APP");

        // Caller fields are merged after the fixed ones, the two adapter routing keys are removed
        // so they are neither signed nor posted, and the set is sorted before signing.
        dict.
                keyvalue(jsAdapter.jsondict).//添加json对象
                clear(new String[]{"adapter", "transmarker"}).//不参与签名的key
                sort();

        // The signature covers every field except sign itself, which is added only after hashing;
        // the secret key goes in as an "&key=" suffix, and the digest is upper-cased.
        String sign = dict.md5sign("&key=" + AppConfig.weixinprikey).toUpperCase();
        dict.keyvalue("sign", sign);

        post = new HttpConnctionHelper(//访问地址
                AppConfig.weixinorderurl, new Handler() {
            public void handleMessage(Message mes) {
                // Only messages with what equal to 2 are handled; all others are ignored.
                if(mes.what==2){
                    try {
                        Bundle bundle=mes.getData();

                        //==处理收到的数据==//

                        String data=bundle.getString("receivedata");
                        // CDATA wrappers are stripped so XML.toJSONObject yields plain values; for
                        // example <prepay_id><![CDATA[abc]]></prepay_id> becomes "prepay_id":"abc"
                        // inside the "xml" object, and that object's text replaces receivedata.
                        data=data.replace("<![CDATA[", "");
                        data=data.replace("]]>","");
                        JSONObject json=XML.toJSONObject(data);
                        data=json.getString("xml");
                        bundle.putString("receivedata",data);

                        Message mess=new Message();
                        // copyFrom takes the bundle that was changed above, so the forwarded
                        // message carries the JSON text, not the raw XML.
                        mess.copyFrom(mes);
                        mess.what=AppConfig.WeiXin_Order;
                        JsAdapterHelper.adapterhandler.sendMessage(mess);
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
        });

        //在单独线程发起请求
        new Thread(){
            @Override
            public void run(){
                StringBuilder xml = new StringBuilder("<xml>");
                for (String key : dict.fields) {
                    // Each field becomes <key>value</key> in dict.fields order; for example
                    // trade_type gives <trade_type>APP</trade_type>.
                    xml.append("<" + key + ">" + dict.get(key) + "</" + key + ">");
                }
                xml.append("</xml>");
                // Both network calls run on this worker thread because Android forbids network I/O
                // on the main thread.
                post.postxml(xml.toString());//提交数据
                post.getbody();//获取数据
            }
        }.start();
    }

    //=================外部支付==================//
    public void pay(){
        try {
            if (WeiXinCreate()) {
                PayReq req = new PayReq();
                req.appId = AppConfig.weixinappid;
                req.partnerId = AppConfig.weixinmchid;
                req.prepayId = jsAdapter.jsondict.getString("prepay_id");
                req.packageValue = "Sign=WXPay";
                // The nonce is the MD5 of the text of a random double.
                req.nonceStr= EncryptHelper.Md5(""+Math.random());
                // The timestamp is in seconds since the epoch; for example 1700000000123 ms
                // becomes "1700000000".
                req.timeStamp = "" + System.currentTimeMillis()/1000;
                // Fields are joined in ascending key order, appid through timestamp, with the
                // secret key last; the uppercase MD5 of this string becomes req.sign.
                String sign="appid="+req.appId+"&noncestr="+req.nonceStr+"&package="+req.packageValue+"&partnerid="+req.partnerId+"&prepayid="+req.prepayId+"&timestamp="+req.timeStamp+"&key="+AppConfig.weixinprikey;
                req.sign = EncryptHelper.Md5(sign).toUpperCase();
                iwxapi.sendReq(req);//执行支付
            }
        }
        catch (Exception ex){
            // A missing prepay_id or any other failure is logged here instead of being thrown.
            HttpConnctionHelper.errorlog("WeiXinPay",ex);
        }
    }

}
