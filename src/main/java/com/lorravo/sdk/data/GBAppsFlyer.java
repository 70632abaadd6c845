/*
 * Sends AppsFlyer tracking events for login, payment, role creation, entering the game, exiting
 * and level-up, using values read from GBStatisticsParames. init reads the AppsFlyer key from the
 * app manifest meta-data and starts tracking; each do* method builds a map of "af_" keys and
 * passes it to AppsFlyerLib.trackEvent. All calls share the Activity stored by the first
 * getInstance and the userid field, which only doTjLogin and doEnterGame refresh from
 * GBHttpHelper. So doTjPay, doTjCreateRole and doTjUpgrade send whatever id the last of those two
 * calls stored, or "" if neither has run yet.
 */
package com.lorravo.sdk.data;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.lorravo.http.engine.GBHttpHelper;
import com.lorravo.sdk.log.GBLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that sends AppsFlyer tracking events. Every method uses the Activity stored by the
 * first getInstance call, so getInstance must run before init or any tracking method.
 */
public class GBAppsFlyer {

	public static final String LOG_TAG = "GBStatisticsAppsFlyer";
	/**
	 * Set only by the first getInstance call and never replaced, so a later Activity passed in is
	 * ignored.
	 */
	private static Activity activity = null;
	private static GBAppsFlyer instance = null;

	private GBAppsFlyer() {
	}

	/**
	 * Later calls return the same instance and ignore their argument, even when it is a different
	 * Activity.
	 */
	public static synchronized GBAppsFlyer getInstance(Activity context) {
		if (instance == null) {
			instance = new GBAppsFlyer();
			activity = context;
		}
		return instance;
	}

	public void init() {
		try {
			// GET_META_DATA is needed so that info.metaData is filled in from the manifest.
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA);
			// Any exception on the way, such as a missing package or absent meta-data, is caught
			// below, so tracking is then never started and only a stack trace is printed.
			String APPSFLYER_KEY = info.metaData.getString("APPSFLYER_KEY");
			AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
				@Override
				public void onInstallConversionDataLoaded(Map<String, String> map) {
				}

				@Override
				public void onInstallConversionFailure(String s) {
				}

				@Override
				public void onAppOpenAttribution(Map<String, String> map) {
				}

				@Override
				public void onAttributionFailure(String s) {
				}
			};

			// The conversion listener's callbacks are all empty, so attribution data is received
			// but not used.
			AppsFlyerLib.getInstance().init(APPSFLYER_KEY, conversionDataListener,
					activity.getApplicationContext());
			AppsFlyerLib.getInstance().startTracking(activity.getApplication());
			Log.d("CH_log", "4.7_AppsFlyerLib 初始化成功");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/**
	 * Holds the id last read from GBHttpHelper; the other events reuse it rather than reading it
	 * again.
	 */
	public String userid = "";

	public void doTjLogin(GBStatisticsParames mStatisticsData) {
		String loginType = mStatisticsData.getLoginType();

		// Refreshes the shared id so that the events sent after login carry the current user.
		userid = GBHttpHelper.getInstance().userId;
		Map<String, Object> valueMap = new HashMap<String, Object>();
		valueMap.put("af_customer_user_id", userid); // 唯一值

		valueMap.put("af_content_type", loginType); // 注册方式
		AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), "af_login", valueMap);

	}

	public void doTjPay(GBStatisticsParames mStatisticsData) {
		GBLog.i(mStatisticsData.toString());
		String orderID = mStatisticsData.getPayOrderNumber(); // 订单号
		int amount = mStatisticsData.getPayAmount(); // 金额
		String payType;
		// When no payment type is given, the event reports "GooglePay".
		if (mStatisticsData.getPaymentType() != null) {
			payType = mStatisticsData.getPaymentType();
		} else {
			payType = "GooglePay";
		}
		int quantity = 1;
		// A product count of 0 is treated as unset and sent as 1, while 3 is sent as 3.
		if (mStatisticsData.getProductNum() != 0) {
			quantity = mStatisticsData.getProductNum();
		}
		String productId = mStatisticsData.getProductId();

		Map<String, Object> valueMap = new HashMap<>();
		valueMap.put("af_receipt_id", orderID);
		valueMap.put("af_content_type", payType);
		// The amount is put into the map as an int, not as a string.
		valueMap.put("af_revenue", amount);
		valueMap.put("af_customer_user_id", userid);
		valueMap.put("af_content_id", productId);
		valueMap.put("af_quantity", quantity);
		AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), "af_purchase", valueMap);
		Log.d("CH_log", "4.7_支付统计：af_receipt_id : " + orderID);
		Log.d("CH_log", "4.7_支付统计：af_content_type : " + payType);
		Log.d("CH_log", "4.7_支付统计：af_revenue : " + amount);
		Log.d("CH_log", "4.7_支付统计：af_customer_user_id : " + userid);
		Log.d("CH_log", "4.7_支付统计：af_content_id : " + productId);
		Log.d("CH_log", "4.7_支付统计：af_quantity : " + quantity);
		Log.d("CH_log", "4.7_支付统计：af_purchase 支付参数已经全部传送完毕 ");

	}

	public void doTjCreateRole(GBStatisticsParames mStatisticsData) {
		String roleName = mStatisticsData.getRoleName(); // 用户名
		String roleId = mStatisticsData.getRoleId(); // 角色id

		String userSrv = mStatisticsData.getServerId(); // 服务器id

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("af_customer_user_id", userid); // 用户唯一id

		map.put("af_content_id", userSrv); // 服务器id

		map.put("af_role_name", roleName); // 名称
		map.put("af_role_id", roleId); // 角色id
		AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), "af_creat_role", map);
	}

	public void doEnterGame(GBStatisticsParames mStatisticsData) {
		// Refreshes userid the same way login does, so this event also works when it comes first.
		userid = GBHttpHelper.getInstance().userId;

		String roleName = mStatisticsData.getRoleName(); // 用户名
		String roleId = mStatisticsData.getRoleId(); // 角色id

		String userSrv = mStatisticsData.getServerId(); // 服务器id
		String userLevel = mStatisticsData.getRoleLevel(); // 用户等级

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("af_customer_user_id", userid); // 用户唯一id

		map.put("af_level", userLevel); // 等级
		map.put("af_content_id", userSrv); // 服务器id

		map.put("af_role_name", roleName); // 名称
		map.put("af_role_id", roleId); // 角色id

		AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), "af_content_view", map);
	}

	public void doTjExitGame() {
		// Sends the event with a null value map, since it carries no parameters.
		AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), "af_exit_game", null);
	}

	public void doTjUpgrade(GBStatisticsParames mStatisticsData) {
		String userSrv = mStatisticsData.getServerId(); // 服务器id
		String userLevel = mStatisticsData.getRoleLevel(); // 用户等级
		String roleName = mStatisticsData.getRoleName(); // 用户名
		String roleId = mStatisticsData.getRoleId(); // 角色id

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("af_content_id", userSrv); // 服务器id
		map.put("af_customer_user_id", userid);
		// The map carries the new level, read at the time of the call.
		map.put("af_level", userLevel); // 新等级 必填

		map.put("af_role_name", roleName);
		map.put("af_role_id", roleId);

		AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), "af_update", map);
	}
}
