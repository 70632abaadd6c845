/*
 * Payment dialog fragment that shows a product's name and amount, lets the user choose Google Play
 * as the pay method, and then starts payment through GooglePay. getmFragment attaches a Bundle
 * that must hold "amount", "productName", "orderNumber" and "payextinfo". onCreateView reads the
 * first two and stores the amount in GBCacheMemory, and close uses the last two to report a cancel
 * to GBSdkAPI. Pay first checks Google Play services, then calls googlePlayInit, locks the pay
 * button for 10 seconds, and calls googlePay on a background thread after 2 seconds.
 */
package com.lorravo.sdk.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorravo.sdk.base.BaseFragment;
import com.lorravo.sdk.callback.GBConstants;
import com.lorravo.sdk.callback.PayResult;
import com.lorravo.sdk.core.GBSdkAPI;
import com.lorravo.sdk.data.GBCacheMemory;
import com.lorravo.sdk.util.CustomerToast;
import com.lorravo.sdk.util.ResourceUtil;
import com.lorravo.sdk.util.UIUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GamebossPayFragment extends BaseFragment {
	/**
	 * Holds the most recent instance made by getmFragment, which replaces any earlier one.
	 */
	public static GamebossPayFragment mFragment;

	private RelativeLayout gameboss_google_pay;
	private Button gameboss_pay;
	private TextView gameboss_amount, gameboss_money, gameboss_payway;
	private ImageButton gameboss_close;
	private TextView gameboss_product_name;
	private ImageView gameboss_payway_select;

	/**
	 * Toggled by taps on the Google Play row; pay does nothing but show a toast unless this is
	 * true.
	 */
	private boolean is_google_payway = false;
	private Bundle bundle;

	/**
	 * Request code passed to the Play services error dialog.
	 */
	public static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	private Activity mActivity;

	// 防連點
	// 上次點擊的時間
	private long mLastClickTime = 0;
	// 設置10S
	private static final long S_CLICK_TIME_INTERVAL = 10 * 1000;

	public static GamebossPayFragment getmFragment(Bundle b) {
		mFragment = new GamebossPayFragment();
		mFragment.setArguments(b);
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mActivity = getActivity();
		View view = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity, "gameboss_fragment_pay"), null);

		gameboss_amount = (TextView) view.findViewById(ResourceUtil.getId(mActivity, "gameboss_amount"));
		gameboss_product_name = (TextView) view.findViewById(ResourceUtil.getId(mActivity, "gameboss_product_name"));
		gameboss_payway = (TextView) view.findViewById(ResourceUtil.getId(mActivity, "gameboss_payway"));
		gameboss_google_pay = (RelativeLayout) view.findViewById(ResourceUtil.getId(mActivity, "gameboss_google_pay"));
		gameboss_payway_select = (ImageView) view.findViewById(ResourceUtil.getId(mActivity, "gameboss_payway_select"));
		gameboss_money = (TextView) view.findViewById(ResourceUtil.getId(mActivity, "gameboss_money"));
		gameboss_pay = (Button) view.findViewById(ResourceUtil.getId(mActivity, "gameboss_pay"));
		gameboss_close = (ImageButton) view.findViewById(ResourceUtil.getId(mActivity, "gameboss_close"));

		gameboss_google_pay.setOnClickListener(this);
		gameboss_pay.setOnClickListener(this);
		gameboss_close.setOnClickListener(this);

		bundle = getArguments();
		if (bundle != null) {
			// Each key is read with get(...).toString(), so a missing key throws instead of being
			// shown as empty.
			gameboss_amount.setText(bundle.get("amount").toString() + "TWD");
			gameboss_money.setText(bundle.get("amount").toString() + "TWD");
			gameboss_product_name.setText(bundle.get("productName").toString());

			// The dialog is sized from UIUtil.getXY: if that returns 1920 and 1080 with a rotation
			// other than 0, width is 1920*4/7 = 1097 and height 1080*15/16 = 1012, while at
			// rotation 0 with 1080 and 1920 the width is 1080*3/6 = 540.
			if (getActivity().getWindowManager().getDefaultDisplay().getOrientation() != Surface.ROTATION_0) {
				view.setLayoutParams(new ViewGroup.LayoutParams(UIUtil.getXY(getActivity())[0] * 4 / 7, UIUtil.getXY(getActivity())[1] * 15 / 16));
			} else {
				view.setLayoutParams(new ViewGroup.LayoutParams(UIUtil.getXY(getActivity())[0] * 3 / 6, UIUtil.getXY(getActivity())[1] * 15 / 16));
			}
			// Integer.valueOf requires the amount to be a whole-number string; "300" is stored as
			// 300, while "300.5" throws NumberFormatException.
			GBCacheMemory.getInstance(mActivity).setPayAmount(Integer.valueOf(bundle.get("amount").toString()));
		}

		return view;
	}

	@Override
	public void onClickRaw(View v) {
		super.onClickRaw(v);
		if (v == gameboss_close) {
			PayResult payResult = PayResult.getInstance();
			// Code 2 with status "cancel" is how the close button reports a cancel to the
			// listeners behind GBSdkAPI.notifyChanged.
			payResult.setCode(2);
			payResult.setMessage("recharge cancel");
			payResult.setStatus("cancel");
			payResult.setType(GBConstants.GBCallbackType.PAY);
			payResult.setCpOrderId(bundle.get("orderNumber").toString());
			payResult.setExtInfo(bundle.get("payextinfo").toString());
			GBSdkAPI.notifyChanged(payResult);
			mActivity.finish();
		} else if (v == gameboss_google_pay) {
			// Each tap flips the choice, showing the tick and Google Play label, or hiding them
			// again.
			if (!is_google_payway) {
				gameboss_payway_select.setVisibility(View.VISIBLE);
				gameboss_payway.setText(mActivity.getString(ResourceUtil.getStringId(mActivity, "gameboss_google_pay")));
				is_google_payway = true;
			} else {
				gameboss_payway_select.setVisibility(View.GONE);
				gameboss_payway.setText("");
				is_google_payway = false;
			}

		} else if (v == gameboss_pay) {
			if (is_google_payway) {

				// When services are missing, checkPlayServices has already shown a dialog or
				// toast, so this branch only logs.
				if (!checkPlayServices()) {
					Log.d("CH_log", "4.7_checkPlayServices false");

				} else {
					Log.d("CH_log", "4.7_start googlePlayInit");
					GooglePay.getInstance().googlePlayInit(mActivity, bundle);
					changeButtonStatus();
					// The sleep runs on a new thread, so the 2-second gap between googlePlayInit
					// and googlePay does not block the UI thread.
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							new Thread() {
								public void run() {
									try {
										sleep(2000);
										Log.d("CH_log", "4.7_start googlePlay");
										GooglePay.getInstance().googlePay();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								};
							}.start();
						}
					});
				}
			} else {
				CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "gameboss_select_payway"));
			}
		}

	}

	/**
	 * 改變按鈕防連點狀態
	 * */
	private void changeButtonStatus() {
		gameboss_pay.setEnabled(false);
		gameboss_pay.setClickable(false);

		// The Handler is made during a click on the UI thread, so the re-enable also runs there,
		// 10 seconds later.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					gameboss_pay.setEnabled(true);
					gameboss_pay.setClickable(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, S_CLICK_TIME_INTERVAL);

	}

	/**
	 * 檢查Google Sevice
	 * 
	 * @return 可用時回傳 true
	 * */
	private boolean checkPlayServices() {
		// Any result other than SUCCESS returns false. A user-recoverable error shows Google's fix
		// dialog, and cancelling it finishes the Activity; any other error shows a toast and
		// finishes the Activity at once.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, mActivity, PLAY_SERVICES_RESOLUTION_REQUEST);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						mActivity.finish();
					}
				});
				dialog.show();
			} else {
				CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "not_support_google_service"));
				mActivity.finish();
			}
			return false;
		}
		return true;
	}

}
