package com.belrevex.open.fastaccess.channel;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.callback.ILoginResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The framework's part of a channel: it keeps the game's callbacks, checks logins and records
 * orders on the FastSdk platform. A channel extends it and starts its own SDK in
 * applicationInit(Context).
 */
public abstract class AbstractChannelInterfaceImpl implements ChannelInterface {

	protected final BuildPackageInfo buildPackageInfo;
	protected InitCallback initCallback;
	protected PayCallback payCallback;
	protected LoginCallback loginCallback;
	/** The game's LoginCallback in the form a channel reports to. */
	protected final LoginCallback2 loginCallback2 = new LoginCallback2();
	/** The logged-in channel user, set by the channel before validateSid. */
	protected String channelUid;
	protected String nickName;

	private boolean init;
	private Context currentContext;
	private UserLoginResponse userLoginResponse;

	public AbstractChannelInterfaceImpl(BuildPackageInfo buildPackageInfo) {
		this.buildPackageInfo = buildPackageInfo;
	}

	@Override
	public void applicationInit(Context context, final InitCallback initCallback, LoginCallback loginCallback, PayCallback payCallback) {
		this.currentContext = context;
		this.loginCallback = loginCallback;
		this.payCallback = payCallback;
		this.initCallback = new InitCallback() {
			@Override
			public void onInitSuccess(String paramString) {
				init = true;
				initCallback.onInitSuccess(paramString);
			}

			@Override
			public void onInitFail(String paramString) {
				initCallback.onInitFail(paramString);
			}
		};
		applicationInit(context);
	}

	/**
	 * Starts the channel's SDK. The callbacks are set by then.
	 */
	public void applicationInit(Context context) {
	}

	/** True once the channel has reported a successful init. */
	public boolean isInit() {
		return init;
	}

	/** The game's Activity as last passed to applicationInit, onCreate or onResume. */
	public Context getCurrentContext() {
		return currentContext;
	}

	@Override
	public BuildPackageInfo.ChannelInfo getChannelInfo() {
		return buildPackageInfo.getChannelInfo();
	}

	/**
	 * Has the FastSdk platform check the channel user (channelUid, nickName) and answer the
	 * platform's uid and access token for it.
	 */
	protected void validateSid(Context context, final ILoginResponse response) {
		JSONObject body = FastSdk.platformRequest();
		body.put("channelUid", channelUid);
		body.put("nickName", nickName);
		final String channel = getChannelInfo().getChannel();
		final String uid = channelUid;
		final String name = nickName;
		new HttpTask(FastSdk.platformUrl("login"), body, new HttpTask.Callback() {
			@Override
			public void onSuccess(JSONObject data) {
				userLoginResponse = new UserLoginResponse(data.getLong("uid"), data.getString("accessToken"), channel, uid, name);
				response.success(userLoginResponse);
			}

			@Override
			public void onFail(String msg) {
				response.fail(msg);
			}
		}).execute();
	}

	@Override
	public void pay(Context context, PayParams extend, PayCallback payCallback) {
		this.payCallback = payCallback;
	}

	/**
	 * Records the order on the FastSdk platform under the logged-in uid, then hands it to
	 * onSaveCallbackInfoSuccess. A refusal goes to the pay callback.
	 */
	protected void saveCallbackInfo(final Context context, final String cp_order_id, final PayParams extend) {
		JSONObject body = FastSdk.platformRequest();
		if (userLoginResponse != null) {
			body.put("uid", userLoginResponse.getUid());
			body.put("accessToken", userLoginResponse.getAccessToken());
		}
		body.put("cpOrderId", cp_order_id);
		body.put("amount", extend.getAmount());
		body.put("itemId", extend.getItemId());
		body.put("itemName", extend.getItemName());
		body.put("callbackInfo", extend.getCallbackInfo());
		body.put("extend", extend.getExtendParams());
		new HttpTask(FastSdk.platformUrl("order"), body, new HttpTask.Callback() {
			@Override
			public void onSuccess(JSONObject data) {
				onSaveCallbackInfoSuccess(context, cp_order_id, extend);
			}

			@Override
			public void onFail(String msg) {
				payCallback.onFail(msg);
			}
		}).execute();
	}

	/** The order is recorded on the platform: the channel starts its payment here. */
	protected void onSaveCallbackInfoSuccess(Context context, String cp_order_id, PayParams extend) {
		LogUtil.i("order saved: " + cp_order_id);
	}

	@Override
	public void setUserExtData(Context context, Map<String, String> extData) {
		setUserExtData0(context, extData);
	}

	protected void setUserExtData0(Context context, Map<String, String> extData) {
	}

	/**
	 * A channel without its own account screen switches accounts by logging out: the game then
	 * logs in again.
	 */
	@Override
	public void accountManage(Context context, Object extend) {
		logout(context, extend);
	}

	@Override
	public Map<Integer, String> getSpecialFunctionCodes() {
		return new HashMap<Integer, String>();
	}

	@Override
	public void invokeSpecialFunction(int functionCode, Object... params) {
	}

	@Override
	public void onCreate(Context context) {
		currentContext = context;
	}

	@Override
	public void onStart(Context context) {
	}

	@Override
	public void onRestart(Context context) {
	}

	@Override
	public void onResume(Context context) {
		currentContext = context;
	}

	@Override
	public void onPause(Context context) {
	}

	@Override
	public void onStop(Context context) {
	}

	@Override
	public void onDestroy(Context context) {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	@Override
	public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Passes a channel's login results to the game's LoginCallback.
	 */
	public class LoginCallback2 {
		public void onLoginSuccess(UserLoginResponse userLoginResponse) {
			loginCallback.onLoginSuccess(userLoginResponse, null);
		}

		public void onLoginFailed(String msg) {
			loginCallback.onLoginFailed(new ReturnValue<Object>(1, msg), null);
		}

		public void onLogout() {
			userLoginResponse = null;
			loginCallback.onLogout(null);
		}
	}
}
