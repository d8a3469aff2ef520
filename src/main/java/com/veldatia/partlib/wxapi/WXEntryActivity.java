/*
 * An activity that passes its creation to WXCallbackActivity from the Umeng social library and
 * adds no behavior of its own.
 */
package com.veldatia.partlib.wxapi;

import android.os.Bundle;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
