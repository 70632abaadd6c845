package com.belrevex.open.fastaccess.channel.bi;

import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.util.HttpTask;

/**
 * Sends the game's BI records to the FastSdk platform, tagged with this build's product and
 * channel.
 */
public class BiInterface {
	public void sendBIData(String metric, String jsonString, final SendBICallback callback) {
		JSONObject body = FastSdk.platformRequest();
		body.put("metric", metric);
		body.put("data", jsonString);
		new HttpTask(FastSdk.platformUrl("bi"), body, new HttpTask.Callback() {
			@Override
			public void onSuccess(JSONObject data) {
				callback.onResult(data.toJSONString());
			}

			@Override
			public void onFail(String msg) {
				callback.onResult(msg);
			}
		}).execute();
	}
}
