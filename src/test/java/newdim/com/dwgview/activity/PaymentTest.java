/*
 * Checks how the bridge's payment calls end on the page. WeChat Pay without WeChat only shows a
 * toast. WeChat's answer to WXPayEntryActivity becomes OrderWXPaySuc or OrderWXPayFail, and Alipay
 * always ends in OrderAliPayFail. Results go from the payment activity back to ViewActivity
 * through receiveResult, using the code and intent the payment activity set on finishing.
 */
package newdim.com.dwgview.activity;

import android.content.Intent;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.veldatia.partlib.wxapi.WXEntryActivity;
import com.veldatia.partlib.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import newdim.com.dwgview.data.RequestCode;
import newdim.com.dwgview.module.wxpay.WeChatBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Payments: OrderWXPay through WXPayEntryActivity, OrderAliPay through AlipayDemoActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends AppTest {

    @Test
    public void weChatPayNeedsWeChat() {
        ViewActivity activity = startMain(launcherIntent());
        bridge(activity).OrderWXPay("wx_app", "partner", "prepay", "nonce", "1700000000", "sign");
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
    }

    /**
     * OrderWXPay opens WXPayEntryActivity once WeChat is found; WeChat's answer arrives at onResp.
     */
    @Test
    public void weChatsAnswerReachesThePage() {
        ViewActivity activity = startMain(launcherIntent());
        // Set by hand, since this test starts WXPayEntryActivity itself instead of going through
        // OrderWXPay.
        WeChatBean.appId = "wx_app";
        WeChatBean.payReq = new PayReq();
        // -2 must give the failure with 取消支付, and 0 must give OrderWXPaySuc.
        for (int errCode : new int[]{-2, 0}) {
            Intent open = new Intent(activity, WXPayEntryActivity.class);
            // receiveResult below finds the request by this same intent and passes the WXPay
            // request code on with the result.
            activity.startActivityForResult(open, RequestCode.WXPay.getCode());
            WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, open).setup().get();
            PayResp resp = new PayResp();
            resp.errCode = errCode;
            pay.onResp(resp);
            // onResp finishes the entry activity, leaving its result code and intent for the
            // shadow to read.
            assertTrue(pay.isFinishing());
            shadowOf(activity).receiveResult(open, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
            assertEquals(errCode == 0 ? "OrderWXPaySuc()" : "OrderWXPayFail('0','取消支付')", lastJs(activity));
        }
    }

    @Test
    public void alipayNeverPays() {
        ViewActivity activity = startMain(launcherIntent());
        bridge(activity).OrderAliPay("order=1");
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        AlipayDemoActivity pay = Robolectric.buildActivity(AlipayDemoActivity.class, started).setup().get();
        // Finishing doesn't happen at once, so the test waits for it before reading the result.
        waitFor(pay::isFinishing);
        shadowOf(activity).receiveResult(started, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertEquals("OrderAliPayFail('0','支付宝支付不可用')", lastJs(activity));
    }

    @Test
    public void weChatEntryOpensAndCloses() {
        // WXEntryActivity finishes during its own setup.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }
}
