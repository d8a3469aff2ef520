/*
 * Shows a progress view and runs the Alipay payment on a worker thread, because payV2 blocks until
 * the user finishes. It then switches back to the UI thread to hand the result to the caller and
 * close.
 */
package newdim.com.dwgview.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import newdim.com.dwgview.R;
import newdim.com.dwgview.data.RequestCode;
import newdim.com.dwgview.module.alipay.AlipayBean;

/**
 * Pays AlipayBean.orderInfo and reports back through setResult with RequestCode.AliPay: result 1
 * when paid ("9000"), 0 otherwise, with the reason in "error".
 */
public class AlipayDemoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        new Thread(() -> {
            Map<String, String> answer = new PayTask(this).payV2(AlipayBean.orderInfo, true);
            // Only the status "9000" counts as paid. Any other status, including a missing one,
            // gives result 0.
            boolean paid = "9000".equals(answer.get("resultStatus"));
            Intent intent = new Intent();
            intent.putExtra("result", paid ? 1 : 0);
            intent.putExtra("error", paid ? "" : answer.get("memo"));
            // setResult and finish are posted to the UI thread, since the activity is changed
            // there and not from the payment thread.
            runOnUiThread(() -> {
                setResult(RequestCode.AliPay.getCode(), intent);
                finish();
            });
        }).start();
    }
}
