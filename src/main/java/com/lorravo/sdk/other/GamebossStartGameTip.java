/*
 * Full-screen activity that shows the privacy and authorization terms in two read-only text fields
 * and asks the user to agree. Agreeing saves "auth_result" = "yes" through GBSdkAPI and closes the
 * screen. Declining only shows a toast, and the back key is swallowed, so agreeing is the only way
 * this screen closes itself.
 */
package com.lorravo.sdk.other;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorravo.R;
import com.lorravo.sdk.core.GBSdkAPI;

/**
 * 在拉用户登入遊戲時，出現遵循SDK 隱私權政策
 */
public class GamebossStartGameTip extends FragmentActivity implements
		View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_gameboss_start_game_tip);

		Button agree_btn = (Button) findViewById(R.id.agree_btn);
		Button in_agree_btn = (Button) findViewById(R.id.in_agree_btn);
		EditText info = (EditText) findViewById(R.id.userinfo);
		EditText autho = (EditText) findViewById(R.id.userauthorize);

		agree_btn.setOnClickListener(this);
		in_agree_btn.setOnClickListener(this);

		// Turning off the cursor and focus makes the EditTexts display-only, so the terms cannot
		// be edited.
		info.setCursorVisible(false);
		info.setFocusable(false);
		info.setFocusableInTouchMode(false);

		autho.setCursorVisible(false);
		autho.setFocusable(false);
		autho.setFocusableInTouchMode(false);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.agree_btn) { //同意
			// Saved with GBSdkAPI's stored Activity rather than this one, so that Activity must
			// already be set.
			GBSdkAPI.getInstance().saveData(GBSdkAPI.getInstance().mActivity,
					"auth_result", "yes");
			finish();

		} else if (id == R.id.in_agree_btn) { //不同意
			Toast.makeText(GamebossStartGameTip.this, "不同意授權無法遊戲",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {
		// Swallowing back leaves agreeing as the only exit.
		return;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

}
