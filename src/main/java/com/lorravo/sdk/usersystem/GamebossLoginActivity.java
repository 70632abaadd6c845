/*
 * Runs one of three forms, chosen once in onCreate from the login_key extra and kept in mode;
 * onClick reads mode to close, change the password or log in. Login and password change both
 * disable submit and send their request through GBHttpHelper with this activity as the callback.
 * Submit comes back on in onResponse or onError. A successful login saves the account and session
 * in ShareFileUtil, reports a gameboss login event and passes the LoginResult to the GBSdkAPI
 * listeners before closing.
 */
package com.lorravo.sdk.usersystem;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorravo.R;
import com.lorravo.http.engine.GBHttpHelper;
import com.lorravo.sdk.callback.IGBCallback;
import com.lorravo.sdk.callback.LoginResult;
import com.lorravo.sdk.callback.Result;
import com.lorravo.sdk.core.GBSdkAPI;
import com.lorravo.sdk.data.GBAppsFlyer;
import com.lorravo.sdk.data.GBStatisticsParames;
import com.lorravo.sdk.log.GBLog;
import com.lorravo.sdk.util.CustomerToast;
import com.lorravo.sdk.util.ShareFileUtil;

import java.util.List;

/**
 * GB account screen. Intent extra login_key: "login" (account login, the default), "notice"
 * (the server's news) or "update_password" (old and new password).
 */
public class GamebossLoginActivity extends Activity implements View.OnClickListener, IGBCallback {

    /**
     * Any extra other than notice or update_password is rewritten to login in onCreate, so onClick
     * sees one of exactly three values.
     */
    private String mode;
    private EditText account, password, newPassword;
    private Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gameboss_activity_login);
        account = (EditText) findViewById(R.id.gameboss_account);
        password = (EditText) findViewById(R.id.gameboss_password);
        newPassword = (EditText) findViewById(R.id.gameboss_new_password);
        TextView notice = (TextView) findViewById(R.id.gameboss_notice);
        submit = (Button) findViewById(R.id.gameboss_submit);
        submit.setOnClickListener(this);

        mode = getIntent().getStringExtra("login_key");
        GBLog.i("GamebossLoginActivity " + mode);
        if ("notice".equals(mode)) {
            account.setVisibility(View.GONE);
            password.setVisibility(View.GONE);
            // Reads the news list the helper already holds, and no request is made here. A null or
            // empty list shows the empty-notice text instead.
            List<String> news = GBHttpHelper.getInstance().news;
            notice.setText(news == null || news.isEmpty() ? getString(R.string.gameboss_notice_empty)
                    : TextUtils.join("\n\n", news));
            notice.setVisibility(View.VISIBLE);
            submit.setText(R.string.gameboss_close);
        } else if ("update_password".equals(mode)) {
            account.setVisibility(View.GONE);
            // The password field serves as the old password, and the account field is hidden
            // because only two values are sent.
            password.setHint(R.string.gameboss_old_password_hint);
            newPassword.setVisibility(View.VISIBLE);
            submit.setText(R.string.gameboss_update_password);
        } else {
            mode = "login";
            // Prefills the account saved after the last successful login. ShareFileUtil returns an
            // empty string when none is stored.
            account.setText(ShareFileUtil.getString(this, "account"));
        }
    }

    @Override
    public void onClick(View v) {
        if ("notice".equals(mode)) {
            finish();
        } else if ("update_password".equals(mode)) {
            updatePassword();
        } else {
            login();
        }
    }

    private void login() {
        // Only the account is trimmed; the password is sent as typed, so a trailing space is part
        // of it.
        String acc = account.getText().toString().trim();
        String pwd = password.getText().toString();
        if (acc.isEmpty() || pwd.isEmpty()) {
            CustomerToast.showToast(this, R.string.gameboss_input_empty);
            return;
        }
        // Stays disabled until an answer or error arrives, so a second tap cannot send a duplicate
        // request.
        submit.setEnabled(false);
        GBHttpHelper.getInstance().loginRequest(acc, pwd, this);
    }

    private void updatePassword() {
        String oldPwd = password.getText().toString();
        String newPwd = newPassword.getText().toString();
        if (oldPwd.isEmpty() || newPwd.isEmpty()) {
            CustomerToast.showToast(this, R.string.gameboss_input_empty);
            return;
        }
        submit.setEnabled(false);
        GBHttpHelper.getInstance().updatePasswordRequest(oldPwd, newPwd, this);
    }

    /**
     * Answer of the login (a LoginResult) or of the password change.
     */
    @Override
    public void onResponse(Result result) {
        submit.setEnabled(true);
        if (result.getCode() != 0) {
            // The server's reason, or the connection error when there was no answer (code -1).
            if (result.getCode() == -1 || TextUtils.isEmpty(result.getMessage())) {
                CustomerToast.showToast(this, R.string.gameboss_http_connect_error);
            } else {
                CustomerToast.showToast(this, result.getMessage());
            }
            // Only login failures are passed to the listeners, while password failures end at the
            // toast. The screen stays open in both cases for another try.
            if (result instanceof LoginResult) {
                GBSdkAPI.notifyChanged(result);
            }
            return;
        }
        if (result instanceof LoginResult) {
            LoginResult loginResult = (LoginResult) result;
            // Saves the trimmed account typed on this screen, not one from the result. The id and
            // name come from the result, and the token is the one the helper holds after login.
            ShareFileUtil.putString(this, "account", account.getText().toString().trim());
            ShareFileUtil.putString(this, "userId", loginResult.getUserId());
            ShareFileUtil.putString(this, "userName", loginResult.getUserName());
            ShareFileUtil.putString(this, "token", GBHttpHelper.getInstance().token);
            GBStatisticsParames params = new GBStatisticsParames();
            params.setLoginType("gameboss");
            // Only loginType is set, so the event's other fields stay null or 0.
            GBAppsFlyer.getInstance(this).doTjLogin(params);
            GBSdkAPI.notifyChanged(loginResult);
        } else {
            CustomerToast.showToast(this, R.string.gameboss_password_changed);
        }
        // Reached only on success, so the screen closes after a login or a changed password.
        finish();
    }

    @Override
    public void onError(Exception e) {
        // Unlike a failed answer, an error never reaches the listeners. The user gets the
        // connection toast and can tap again.
        submit.setEnabled(true);
        CustomerToast.showToast(this, R.string.gameboss_http_connect_error);
    }
}
