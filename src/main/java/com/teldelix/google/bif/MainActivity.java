/*
 * Connects a Unity game to the FastSdk channel SDK. The public methods take the names of a Unity
 * GameObject and its callback method, then forward the request to FastSdk. SDK results come back
 * as JSON strings built by toResultData and are delivered through UnitySendMessage. doInit
 * registers the init, login and pay callbacks once, so login and logout results reach Unity only
 * after doInit has run. isInit is set only by a successful init; it blocks repeat initialization
 * and gates the forwarding of pause, resume and destroy. The static copy and getText methods share
 * one ClipboardManager.
 */
package com.teldelix.google.bif;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.ExitCallback;
import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.InitCallback;
import com.belrevex.open.fastaccess.channel.LoginCallback;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.PayParams;
import com.belrevex.open.fastaccess.channel.ReturnValue;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.bi.SendBICallback;
import com.belrevex.open.fastaccess.channel.callback.CommonCallback;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class MainActivity extends com.unity3d.player.UnityPlayerActivity {

	/**
	 * Values sent under "resultCode" in the JSON passed to Unity; productInfo and supportThirdPay
	 * pass literal numbers instead, so Unity has to read each code by the callback method it
	 * arrives on.
	 */
	private static final int Type_Init_Fail = 1;
	private static final int Type_Init_Success = 2;
	private static final int Type_Login_Fail = 3;
	private static final int Type_Login_Success = 4;
	private static final int Type_Logout = 5;
	private static final int Type_Pay_Fail = 6;
	private static final int Type_Pay_Success = 7;
	private static final int Type_Exit_Channel = 8;
	private static final int Type_Exit_Game = 9;
	private static final int Type_Product_List = 10;
	private static final int Type_Support_Third = 11;
	private static final int Type_SelectServer_Success = 12;
	private static final int Type_SelectServer_Fail = 13;
	public static final String TAG = "EN_Unity";

	/**
	 * UnitySendMessage calls method methodName on GameObject gameObject, with message as its
	 * single string argument.
	 */
	private static void MyUnitySendMessage(String gameObject, String methodName, String message){
		// the payload may carry the access token, so it is not logged
		Log.d(TAG, "MyUnitySendMessage:gameObject=" + gameObject + ",methodName=" + methodName);
		UnityPlayer.UnitySendMessage(gameObject, methodName, message);
	}

	/**
	 * Becomes true only in onInitSuccess, never when FastSdk.init returns, and nothing resets it;
	 * onStart, onStop and onRestart forward without checking it.
	 */
	private boolean isInit = false;
	
	private boolean isSupportThird = false;
	/**
	 * Written only by supportThirdPay, from the Boolean the SDK returns for special function 101.
	 */
	private boolean isSupportShortTerm = false;//是否支持指定支付
	private String paycurrency = "";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG,"oncreate...............");
		//回调-Activity Create
		FastSdk.getChannelInterface().onCreate(this);
	}
	
	//初始化SDK
	public void doInit(final String SDKListening,final String initCallbackMethod,final String loginCallbackMethod,final String payCallbackMethod,final String gana){
		//判断是否初始化过
		if(!isInit){
			//sdk 通用初始化,第一步
			FastSdk.init(this);
			
			//初始化回调
			InitCallback initCallback = new InitCallback() {
				// Init finished asynchronously; Unity receives {"resultCode":2}, and from now on
				// doInit does nothing and lifecycle forwarding is enabled.
				@Override
				public void onInitSuccess(final String paramString) {
					Log.d(TAG, "onInitSuccess");
					isInit = true;
					MyUnitySendMessage(SDKListening,initCallbackMethod,toResultData(Type_Init_Success,null));
				}

				@Override
				public void onInitFail(final String paramString) {
					// isInit stays false, so a later doInit call runs the whole initialization
					// again; Unity gets only {"resultCode":1}, and the SDK's message is logged but
					// not sent.
					Log.d(TAG, paramString);
					MyUnitySendMessage(SDKListening,initCallbackMethod,toResultData(Type_Init_Fail,null));
				}
			};
				//支付回调
			PayCallback payCallback = new PayCallback() {
				// Results of this init-time pay callback are shown as toasts only; nothing is sent
				// to Unity from here.
				@Override
				public void onSuccess(final String paramString) {
					Toast.makeText(MainActivity.this,"pay success", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFail(final String paramString) {
					Toast.makeText(MainActivity.this, "pay Fail msg=" + paramString,Toast.LENGTH_SHORT).show();
				}
			};
			
			//登陆回调
			LoginCallback loginCallback = new LoginCallback() {
				
				
				// Sends Unity
				// {"resultCode":4,"data":{"nickName":...,"uid":...,"accessToken":...,"channel":...,"productId":...,"channelUid":...}},
				// with data nested as an object rather than a string.
				@Override
				public void onLoginSuccess(final UserLoginResponse loginResult, final Object paramT) {
					Integer productId = FastSdk.getChannelInterface().getChannelInfo().getProductId();
			        String accessToken = loginResult.getAccessToken();
			        String uid = loginResult.getUid().toString();
			        String channel = loginResult.getChannel();
			        String channelUid = loginResult.getChannelUid();//渠道uid
			        String nickName =loginResult.getNickName();//昵称 
			        if (FastSdk.getChannelInfo().getChannel().equals("hoolaiysdk")) {
			        	Boolean isQQ = (Boolean) loginResult.getExtendInfo().get("isQQ");
					}
			        // If building or sending the JSON throws, the error is only logged and Unity
			        // gets no login reply.
			        try {
			        	JSONObject jo = new JSONObject();

			        	jo.put("nickName", nickName);

			        	jo.put("uid", uid);
			        	jo.put("accessToken", accessToken);
			        	jo.put("channel", channel);
			        	jo.put("productId", productId);
			        	jo.put("channelUid", channelUid);
						Log.d(TAG, "onLoginSuccess");
				        MyUnitySendMessage(SDKListening, loginCallbackMethod,toResultData(Type_Login_Success,new Entry("data", jo)));


					} catch (Exception e) {
						Log.e(TAG, "验证access出现异常",e);
					}
				}
				
				@Override
				public void onLoginFailed(final ReturnValue<?> rtEntity, final Object paramT) {
					// The whole ReturnValue is serialized by fastjson and nested as a string,
					// giving
					// {"resultCode":3,"data":{"customParams":"onLoginFailed","detail":"{...}"}}.
					String detail = JSON.toJSONString(rtEntity);
					Log.d(TAG, "登陆失败:" + detail);
					JSONObject jo = new JSONObject();
					jo.put("customParams","onLoginFailed");
					jo.put("detail",detail);
					Log.d(TAG, "onLoginFailed");
					MyUnitySendMessage(SDKListening, loginCallbackMethod,toResultData(Type_Login_Fail,new Entry("data",jo)));
				}
				
				@Override
				public void onLogout(final Object paramT) {
					Log.d(TAG, "onLogoutSuccess start");
					// Logout is reported on the login callback method with {"resultCode":5}, so
					// Unity tells it apart by the code alone.
					MyUnitySendMessage(SDKListening, loginCallbackMethod,toResultData(Type_Logout,null));
					Log.d(TAG, "onLogoutSuccess end");
				}
			};
			Log.d(TAG,"application init...............");
			// Results arrive later through the three callbacks above, so doInit returns before
			// Unity hears anything.
			FastSdk.getChannelInterface().applicationInit(this, initCallback, loginCallback, payCallback);
			
		}
	}
	
	public void doLogin(final String SDKListening){
		Log.d(TAG,"login...............");
		// The result comes back through the loginCallback that doInit registered, not through
		// SDKListening directly.
		FastSdk.getChannelInterface().login(this,SDKListening);
	}

	
	public void doLogout(final String SDKListening){
		// A completed logout is expected to surface through onLogout on the login callback method.
		FastSdk.getChannelInterface().logout(this,SDKListening);
	}

	
	public void doExit(final String SDKListening,final String exitCallbackMethod){
		   FastSdk.getChannelInterface().exit(this,null, new ExitCallback() {
			   	@Override
			    public void onExitSuccess(final String paramString) {
			   		Log.d(TAG, "onExitSuccess start");
			   		quitGame();
			   		Log.d(TAG, "onExitSuccess end");
			    }

			    @Override
			    public void onCustomExit(final String paramString) {
			    	// The exit choice is left to Unity, which receives {"resultCode":9}; nothing
			    	// else happens on the Java side.
			    	MyUnitySendMessage(SDKListening, exitCallbackMethod,toResultData(Type_Exit_Game,null));
			    	
			    }
		 });
	}

	public void doPay(final float amount,final String productId,final String productName,final String currency,final String extra,final String payCallBackUrl,final String notifyUrl){
		Log.d(TAG,"Pay -->" + productName);
		PayParams payParams = new PayParams();
		payParams.setItemId(productId);
		payParams.setItemName(productName);
		// The cast truncates toward zero, so 9.99 becomes 9 and 0.5 becomes 0.
		payParams.setAmount((int)amount);
		payParams.setCallbackInfo(extra);
		payParams.addExtendParam("currency", currency);
		// This per-call callback only shows a toast; the game gets no payment result through
		// UnitySendMessage.
		FastSdk.pay(this, payParams, new PayCallback() {
			@Override
			public void onSuccess(String paramString) {
				Toast.makeText(MainActivity.this, "pay success", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFail(String paramString) {
				Toast.makeText(MainActivity.this, "pay Fail msg=" + paramString,Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	//账号管理
	public void accountManager(View view){
		FastSdk.getChannelInterface().accountManage(this, null);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pause, resume and destroy are forwarded only after a successful init.
		if(isInit){
			FastSdk.getChannelInterface().onPause(this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "==================onResume=====================");
		if(isInit){
			FastSdk.getChannelInterface().onResume(this);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(isInit){
			FastSdk.getChannelInterface().onDestroy(this);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Forwarded even before init, unlike onPause, onResume and onDestroy.
		FastSdk.getChannelInterface().onStop(this);
	}
	 
	@Override
	protected void onStart() {
		super.onStart();
		FastSdk.getChannelInterface().onStart(this);
	}
	 
	@Override
	protected void onRestart() {
		super.onRestart();
		FastSdk.getChannelInterface().onRestart(this);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		FastSdk.getChannelInterface().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		FastSdk.getChannelInterface().onActivityResult(this,requestCode,resultCode,data);
	}
	
	
	private String toResultData(int resultCode,Entry entry){
        // toResultData(2, null) gives {"resultCode":2}; passing an Entry adds one more top-level
        // key whose value is serialized as nested JSON.
        JSONObject jo = new JSONObject();
        jo.put("resultCode", resultCode);
        if(entry != null){
        	jo.put(entry.getKey(),entry.getValue());
        }

        return jo.toJSONString();
	}

	/**
	 * Key/value pair used only to hand toResultData its single optional extra field.
	 */
	private class Entry{

        public Entry(String key,Object value){
        	this.key = key;
        	this.value = value;
        }

		private String key;

		private Object value;

		public String getKey() {
			return key;
		}

		public Object getValue() {
			return value;
		}
	}


	/**
	 * Set only by copy, so getText returns null in a process where copy has not yet run, even if
	 * the system clipboard holds text.
	 */
	public static ClipboardManager clipboard = null;
	public static Handler handler;
	public static void copy(final Context context, final String text) {
        // A looper is prepared on a calling thread that lacks one, because new Handler() below
        // requires a looper on the current thread.
        if (Looper.myLooper() == null)
            Looper.prepare();
        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("data", text);
        clipboard.setPrimaryClip(clip);
        if (handler == null)
            handler = new Handler();
        handler.getLooper().quit();
    }
	/**
	 * Returns null when there is no clip or its description lacks text/plain; otherwise only the
	 * first item's text is returned.
	 */
	public static String getText() {
        String text = null;
        if (clipboard != null) {
        	if (clipboard.hasPrimaryClip()) {
				ClipDescription clipDescription = clipboard.getPrimaryClipDescription();
				if (clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
					ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
					text = item.getText().toString();
				}
			}
        }
        return text;
    }

   public String getChannel() {
    	// Fixed value; it does not consult FastSdk's channel info.
    	return "belrevex_oversea";
	}

	public void quitGame() {
		// finish() is requested first, then the process is killed at once, so the exit does not
		// wait for the activity to finish normally.
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	/**
	 * description: 设置用户的拓展信息
	 * @param json 字符串json
	 */
	public void setExtData(String json){
		// Input that fastjson cannot parse is logged and the method returns without calling the
		// SDK.
		Map<String,String> jsonData = null;
		try {
			jsonData = JSON.parseObject(json, Map.class);
		} catch (Exception e) {
			Log.e(TAG,"setUserExtData:json=" + json,e);
			return;
		}

		Log.d(TAG,"setExtData->" + json);
		FastSdk.getChannelInterface().setUserExtData(this,jsonData);
	}

	public void upLoadingBiData(String biData,final String appKey) {
		// Runs only when the SDK lists special function 103; the outcome is ignored and nothing
		// reaches Unity.
		if (!TextUtils.isEmpty(FastSdk.getSpecialFunctionCodes().get("103"))) {
			FastSdk.invokeSpecialFunction(103,biData,appKey,new CommonCallback() {
				@Override
				public void process(int specialFunctionCode, boolean result, Object... args) {

				}
			});
		}
	}

	public void sendBI(String metric, String jsonString) {
		// The argument is overwritten, so every event is sent under the "Economy" metric.
		metric = "Economy";
		Log.d(TAG, "sendBI->metric:" + metric + "jsonString:" + jsonString);
		FastSdk.getBiInterface(this).sendBIData(metric, jsonString, new SendBICallback() {
			@Override
			public void onResult(String paramString) {
			}
		});
	}

	/**
	 * 获取商品列表信息
	 */
	public void productInfo(final String SDKListening, final String callbackMethod) {
		// When the SDK does not list function 100, nothing is requested and Unity gets no
		// callback.
		if (!TextUtils.isEmpty(FastSdk.getSpecialFunctionCodes().get(100))) {
			Log.i(TAG,"get pay list...........");
			FastSdk.invokeSpecialFunction(100,new CommonCallback() {
				@Override
				public void process(int innerSpecialConstant, boolean result, Object... args) {
					// Only a successful String reply is used; it is parsed as a JSON array and
					// sent as {"resultCode":3,"data":[...]}, and a parse failure is only logged.
					if (innerSpecialConstant == 100 && result) {
						if (args[0] instanceof String) {
							try {
								JSONArray payInfoArray = JSON.parseArray(args[0].toString());
								Log.i(TAG, "获取显示商品列表信息成功，信息：" + payInfoArray.toJSONString());
								MyUnitySendMessage(SDKListening,callbackMethod,toResultData(3, new Entry("data", payInfoArray)));
							} catch (Exception e) {
								Log.i(TAG, "获取显示商品列表信息失败");
							}


						}
					}
				}
			});
		}
	}

	public void supportThirdPay(final String SDKListening,final String callbackMethod) {
		if (!TextUtils.isEmpty(FastSdk.getSpecialFunctionCodes().get(101))) {
			FastSdk.invokeSpecialFunction(101, new CommonCallback() {
				@Override
				public void process(int innerSpecialConstant, boolean result, Object... args) {
					// Unity gets {"resultCode":1} after isSupportShortTerm is stored; when result
					// is false or args[0] is not a Boolean, no reply is sent.
					if (innerSpecialConstant == 101 && result && args[0] instanceof Boolean) {
						try {
							Boolean isSupportFixedPayment = (Boolean) args[0];
							isSupportShortTerm = isSupportFixedPayment;
							MyUnitySendMessage(SDKListening,callbackMethod,toResultData(1, null));
						} catch (Exception e) {
							Log.i(TAG, "获取支付短代等定额支付失败");
							MyUnitySendMessage(SDKListening,callbackMethod,toResultData(0, null));
						}
					}
				}
			});
		}
	}

	public void shortTermPay() {
	}

	public void releaseResource() {
	}
}
