/*
 * Collects a phone number for registration (procedure 1) or password reset (procedure 2) and
 * checks it. It then asks the server to send a verification code, and on success opens
 * VerificationCodeActivity with the number and the same procedure. The procedure comes from the
 * launching intent and decides the title, the step labels, the request URL and the parameters. A
 * broadcast receiver is registered in onCreate and unregistered in onDestroy, and it closes this
 * screen when the user-info refresh action is broadcast. The accepted number is kept in a field so
 * the asynchronous success callback can pass it on.
 */
package com.ralbemex.financetool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.gongju.dkjsq.R;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.util.AppUtils;
import com.ralbemex.util.UserSession;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResponseCallback;
import com.ralbemex.net.request.RequestBuilder;
import com.squareup.okhttp.Request;

import java.util.HashMap;

/**
 * 输入手机号码界面
 */
public class PhoneNumberActivity extends BaseActivity implements View.OnClickListener {
	EditText phoneInput;
	TextView step2Text;
	TextView step3Text;
	Button nextButton;

	/**
	 * Values 1 and 2 are the only ones requestVerificationCode builds a URL and parameters for;
	 * any value other than 1 gets the reset title and labels in onCreate.
	 */
	private int procedure = 1;
	/**
	 * Set only when a request is actually sent, and read later by the success callback. It is
	 * separate from the local variable of the same name in onClick.
	 */
	private String phoneNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_phonenumber);
		// Defaults to 1, so a caller that sends no KEY_PROCEDURE extra gets the registration flow.
		procedure = getIntent().getIntExtra("KEY_PROCEDURE", 1);

		findViewById(R.id.header_back).setOnClickListener(this);
		TextView titleText = (TextView) findViewById(R.id.header_title);
		if (procedure == 1) {
			titleText.setText("注册");
			AVAnalytics.onEvent(this, "进入注册页面");
		} else {
			titleText.setText("忘记密码");
		}

		phoneInput = (EditText) findViewById(R.id.phonenumberinput);
		step2Text = (TextView) findViewById(R.id.step2text);
		step3Text = (TextView) findViewById(R.id.step3text);
		// Registration keeps the step labels from the layout; only the reset flow replaces them.
		if (procedure == 2) {
			step2Text.setText("填写验证码设置新密码");
			step3Text.setText("成功");
		}

		nextButton = (Button) findViewById(R.id.nextbtn);
		nextButton.setOnClickListener(this);

		// Paired with the unregister call in onDestroy, which runs unconditionally, so the
		// receiver must be registered exactly once per creation.
		registerRefreshReceiver();
	}

	@Override
	protected void onDestroy() {
		unregisterRefreshReceiver();
		super.onDestroy();
	}

	private void registerRefreshReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralbemex.financetool.Action.BC_REFRESH_USERINFO");
		registerReceiver(refreshReceiver, filter);
	}

	private void unregisterRefreshReceiver() {
		unregisterReceiver(refreshReceiver);
	}

	/**
	 * Closes this screen whenever the refresh action arrives, such as the broadcast
	 * ProfileActivity sends after a successful avatar upload.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ralbemex.financetool.Action.BC_REFRESH_USERINFO".equals(action)) {
				finish();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nextbtn:
			// The input is trimmed first, so a number made only of spaces counts as empty. The
			// empty check runs before the format check, so each case gets its own toast.
			String phoneNumber = phoneInput.getText().toString().trim();
			if (TextUtils.isEmpty(phoneNumber)) {
				showToast(getResources().getString(R.string.toast_phonenumberempty));
			} else if (!AppUtils.isPhoneValid(phoneNumber)){
				showToast(getResources().getString(R.string.toast_phonenumbernotvalid));
			} else
				requestVerificationCode(phoneNumber);
			break;
		case R.id.header_back:
			finish();
			break;
		}
	}

	private void requestVerificationCode(String phoneNumber) {
		// Without a network the method does nothing at all: no request, no toast and no progress
		// dialog.
		if (AppUtils.isNetworkAvailable(this)) {
			this.phoneNumber = phoneNumber;
			String url = "";
			HashMap<String, String> params = CommonParams.build(this);
			if (procedure == 1) {
				url = UserSession.getInstance(this).getRegisterCodeUrl();
				// The key is the MD5 of the number, the timestamp and a fixed suffix, and the same
				// timestamp string goes out as timeStamp. For example, number 13800000000 at time
				// 12345 hashes "1380000000012345" followed by the suffix.
				String timeStamp = System.currentTimeMillis() + "";
				params.put("uid", phoneNumber);
				params.put("timeStamp", timeStamp);
				params.put(
						"key",
						AppUtils.md5(phoneNumber + timeStamp
								+ "SIGN_KEY_PLACEHOLDER", false));
			} else if (procedure == 2) {
				// Reset sends the number as mobileNo with actionName sendYzm, while registration
				// sends it as uid.
				url = UserSession.getInstance(this).getResetPasswordUrl();
				String timeStamp = System.currentTimeMillis() + "";
				params.put("mobileNo", phoneNumber);
				params.put("actionName", "sendYzm");
				params.put("timeStamp", timeStamp);
				params.put(
						"key",
						AppUtils.md5(phoneNumber + timeStamp
								+ "SIGN_KEY_PLACEHOLDER", false));
			}

			// The request is started before the dialog is shown, and every callback hides the
			// progress on success, failure or error.
			RequestBuilder.Builder builder = new RequestBuilder.Builder();
			builder.url(url).params(params).execute(new ResponseCallback<XmlHelperData>() {

				@Override
				public void onSuccess(XmlHelperData response) {
					hideProgress();
					Intent intent = new Intent();
					// The two branches differ only in the KEY_PROCEDURE value passed on.
					if (procedure == 1) {
						intent.setClass(PhoneNumberActivity.this,
								VerificationCodeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("KEY_PHONENUMBER",
								PhoneNumberActivity.this.phoneNumber);
						intent.putExtra("KEY_PROCEDURE", 1);
						startActivity(intent);
					} else {
						intent.setClass(PhoneNumberActivity.this,
								VerificationCodeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("KEY_PHONENUMBER",
								PhoneNumberActivity.this.phoneNumber);
						intent.putExtra("KEY_PROCEDURE", 2);
						startActivity(intent);
					}
				}

				@Override
				public void onFailure(Request request, Exception e) {
					hideProgress();
					showToastById(R.string.request_exception);
				}

				@Override
				public void onError(String errorMsg) {
					hideProgress();
					showToast("出问题啦:" + errorMsg);
				}
			});

			// The dialog is created once and reused for later requests from this screen.
			if (progressDialog == null) {
				progressDialog = AppUtils
						.createProgressDialog(PhoneNumberActivity.this);
				progressDialog.setCancelable(true);
			}
			progressDialog.show();
		}

	}
}
