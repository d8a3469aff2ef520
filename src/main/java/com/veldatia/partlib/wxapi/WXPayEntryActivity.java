/*
 * Sends the WeChat payment request held in WeChatBean and returns the outcome to the caller
 * through setResult with the WXPay request code. Result 1 means success and 0 failure, each with
 * an error text. onResp sets isEnd when the payment response arrives. If the activity is resumed
 * again before that happens, a 500 ms timer finishes it with result 2.
 */
package com.veldatia.partlib.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.veldatia.partlib.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Timer;
import java.util.TimerTask;

import newdim.com.dwgview.data.RequestCode;
import newdim.com.dwgview.module.wxpay.WeChatBean;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private IWXAPI api;
	/**
	 * The first onResume comes straight after onCreate, while the payment is just starting, so it
	 * is skipped.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Volatile because the timer thread reads it, while onResp sets it on the activity's thread.
	 */
	private volatile boolean isEnd = false;
	private ProgressBar progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		
		progress = (ProgressBar) findViewById(R.id.progress);

		api = WXAPIFactory.createWXAPI(this, WeChatBean.appId);
		// Handles the launching intent before the request is sent, so a response delivered in that
		// intent reaches onResp.
		api.handleIntent(getIntent(), this);

		api.registerApp(WeChatBean.appId);

		PayReq req = WeChatBean.payReq;
		api.sendReq(req);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFirstLoad) {
			isFirstLoad = false;
		} else {
			if (!isEnd) {
				// 等待连接
				progress.setVisibility(View.VISIBLE);
				Timer timer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						// Cancelling here ends the timer's thread after this single run.
						timer.cancel();
						// Checked again because onResp may have arrived during the 500 ms delay.
						if (!isEnd) {
							Intent intent = new Intent();
							intent.putExtra("error", "支付操作异常");
							intent.putExtra("result", 2);
							WXPayEntryActivity.this.setResult(
									RequestCode.WXPay.getCode(), intent);
							finish();
						}
					}
				};
				timer.schedule(task, 500);
			}
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// Any error code other than ERR_OK, including a user cancel, maps to 0.
			int result = (resp.errCode == BaseResp.ErrCode.ERR_OK) ? 1 : 0;
			isEnd = true;
			Intent intent = new Intent();
			// A null errStr is replaced by a fixed cancel-payment text.
			intent.putExtra("error", resp.errStr == null ? "取消支付" : resp.errStr + "");
			intent.putExtra("result", result);
			setResult(RequestCode.WXPay.getCode(), intent);
			finish();
		}
	}
}
