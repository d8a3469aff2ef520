/*
 * Two static fields, both null until set, so every reader must allow for null.
 */
package newdim.com.dwgview.module.wxpay;

import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * 微信支付参数，由页面下单时写入，WXPayEntryActivity 读取
 */
public class WeChatBean {
    public static String appId;
    public static PayReq payReq;
}
