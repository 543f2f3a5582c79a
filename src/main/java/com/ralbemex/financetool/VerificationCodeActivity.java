/*
 * Handles the verification-code step of either registration or password reset, chosen by the
 * "KEY_PROCEDURE" extra. It opens with a 60-second countdown on the resend button. When the
 * countdown ends, the button can resend a code to the phone from "KEY_PHONENUMBER". The finish
 * button checks the code and a new password, then posts them to the register or reset URL that
 * UserSession supplies. On success, registration marks the session logged in and broadcasts a
 * user-info refresh. A reset logs out and reopens LoginActivity.
 */
package com.ralbemex.financetool;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.gongju.dkjsq.R;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResponseCallback;
import com.ralbemex.net.request.RequestBuilder;
import com.ralbemex.util.AppUtils;
import com.ralbemex.util.UserSession;
import com.squareup.okhttp.Request;

import java.util.HashMap;

public class VerificationCodeActivity extends BaseActivity implements View.OnClickListener {
    Button redoButton;
    Button finishButton;
    EditText codeInput;
    EditText passwordInput;
    
    TextView step2Text;
    TextView step3Text;
    
    private String phoneNumber;
    /**
     * Shared between startCountdown, which resets it to 60, and countdownRunnable, which counts it
     * down once per second.
     */
    private int countdownSeconds = 60;
    private int procedure = 1; //1-注册；2-忘记密码
    
    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_register_verificationcode);
        // A missing extra defaults to 1, the registration flow. Any value other than 2 also gets
        // the registration title.
        procedure = getIntent().getIntExtra("KEY_PROCEDURE", 1);
        phoneNumber = getIntent().getStringExtra("KEY_PHONENUMBER");
        
        findViewById(R.id.header_back).setOnClickListener(this);
        TextView headerTitle = (TextView)findViewById(R.id.header_title);
        if (procedure == 1) {
            headerTitle.setText("注册");
        } else {
            headerTitle.setText("忘记密码");
        }

        codeInput = (EditText)findViewById(R.id.codeinput);
        passwordInput = (EditText)findViewById(R.id.passwordinput);
        // The 6 filled into the hint matches the minimum length that submit enforces.
        passwordInput.setHint(String.format(getResources().getString(R.string.hint_setpassword), 6));

        redoButton = (Button)findViewById(R.id.redo);
        finishButton = (Button)findViewById(R.id.finish);

        step2Text = (TextView)findViewById(R.id.step2text);
        step3Text = (TextView)findViewById(R.id.step3text);
        if (procedure == 2) {
            step2Text.setText("填写验证码设置新密码");
            step3Text.setText("成功");
        }

        finishButton.setOnClickListener(this);

        startCountdown();
    }

    /**
     * Removes any pending tick before posting a new one, so a restart never leaves two chains
     * running at once.
     */
    private void startCountdown() {
        countdownSeconds = 60;
        redoButton.setClickable(false);
        redoButton.removeCallbacks(countdownRunnable);
        redoButton.post(countdownRunnable);
    }
    
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // One tick per second shows 60s down to 1s. After 60 ticks the count reaches 0 and the
            // button turns back into a clickable resend action.
            if (countdownSeconds > 0) {
                redoButton.setText(countdownSeconds + "s");
                redoButton.setTextColor(Color.parseColor("#d0d0d0"));
                countdownSeconds--;
                redoButton.postDelayed(this, 1000);
            } else {
                redoButton.setText(getResources().getString(R.string.regetverificationcode));
                redoButton.setClickable(true);
                redoButton.setTextColor(Color.parseColor("#333333"));
                // setOnClickListener also makes the view clickable. The listener stays attached,
                // and each later startCountdown call turns clicking off again with
                // setClickable(false).
                redoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendVerificationCode(phoneNumber);
                        startCountdown();
                    }
                });
            }
        }
    };
    
    /**
     * The two flows use different parameter names and URLs. Both add a timestamp and a "key" made
     * by MD5 of the phone, the timestamp and a fixed suffix. If procedure is neither 1 nor 2, the
     * URL stays empty.
     */
    private void sendVerificationCode(String phone) {
        if (!AppUtils.isNetworkAvailable(this)) {
            showToastById(R.string.network_not_connected);
            return;
        }
        HashMap<String, String> paramsMap = CommonParams.build(this);
        String url = "";
        if (procedure == 1) {
            String timestamp = System.currentTimeMillis() + "";
            paramsMap.put("uid", phone);
            paramsMap.put("timeStamp", timestamp);
            paramsMap.put("key", AppUtils.md5(phone + timestamp + "SIGN_KEY_PLACEHOLDER", false));

            url = UserSession.getInstance(this).getRegisterCodeUrl();
        } else if (procedure == 2) {
            String timestamp = System.currentTimeMillis() + "";
            paramsMap.put("mobileNo", phone);
            paramsMap.put("actionName", "sendYzm");
            paramsMap.put("timeStamp", timestamp);
            paramsMap.put("key", AppUtils.md5(phone + timestamp + "SIGN_KEY_PLACEHOLDER", false));

            url = UserSession.getInstance(this).getResetPasswordUrl();
        }
        new RequestBuilder.Builder().url(url).params(paramsMap).execute(
                new ResponseCallback<XmlHelperData>() {
                    @Override
                    public void onFailure(Request request, Exception e) {
                        hideProgress();
                        showToastById(R.string.request_exception);
                    }

                    @Override
                    public void onSuccess(XmlHelperData response) {
                        hideProgress();
                        // A successful send restarts the countdown at 60, even though the resend
                        // click already started one.
                        startCountdown();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        hideProgress();
                        showToast("出问题啦:" + errorMessage);
                    }
                }
        );

        // The dialog is created once and reused. It is shown after the request is started, and
        // each callback hides it.
        if (progressDialog == null) {
            progressDialog = AppUtils.createProgressDialog(this);
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }
    
    private void submit() {
        if (!AppUtils.isNetworkAvailable(this)) {
            showToastById(R.string.network_not_connected);
            return;
        }
        String verificationString = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(verificationString)) {
            showToastById(R.string.toast_verificationcodeempty);
            return;
        }
        String passwordString = passwordInput.getText().toString().trim();
        // The isEmpty check also catches a blank entry, because the text is trimmed first. Under 6
        // characters is rejected, matching the hint.
        if (TextUtils.isEmpty(passwordString) || passwordString.length() < 6) {
            showToast("密码长度至少为6位");
            return;
        }
        
        HashMap<String, String> params = new HashMap<>();
        String url = "";
        if (procedure == 1) {
            params.put("uid", phoneNumber);
            params.put("source", "" + AppUtils.getAppMetaData(this, "SOURCE"));
            params.put("pwd", passwordString);
            params.put("yzm", verificationString);
            params.put("userType", "1");
            params.put("imei", AppUtils.getImei(this));

            url = UserSession.getInstance(this).getRegisterUrl();
        } else if (procedure == 2) {
            url = UserSession.getInstance(this).getResetPasswordUrl();

            params.put("mobileNo", phoneNumber);
            params.put("yzm", verificationString);
            params.put("newPwd", passwordString);
            params.put("actionName", "reSetPwd");
        }
        // A final copy of the URL so the anonymous callback can compare it inside onCredentials.
        final String requestUrl = url;
        new RequestBuilder.Builder().url(url).params(params).execute(new ResponseCallback<XmlHelperData>() {
            @Override
            public void onFailure(Request request, Exception e) {
                hideProgress();
                showToastById(R.string.request_exception);
            }

            @Override
            public void onSuccess(XmlHelperData response) {
                hideProgress();
                if (procedure == 1) { //注册
                    AVAnalytics.onEvent(VerificationCodeActivity.this, "注册成功");
                    UserSession.getInstance(VerificationCodeActivity.this).setLoggedIn(true);
                    // The broadcast is limited to this app's package, so only this app's receivers
                    // get the refresh.
                    Intent broadcast = new Intent("com.ralbemex.financetool.Action.BC_REFRESH_USERINFO");
                    broadcast.setPackage(getPackageName());
                    sendBroadcast(broadcast);
                    finish();
                } else {
                    UserSession.getInstance(VerificationCodeActivity.this).logout();
                    Intent intent = new Intent();
                    intent.setClass(VerificationCodeActivity.this, LoginActivity.class);
                    intent.putExtra("phone", phoneNumber);
                    // CLEAR_TOP takes the user back to an existing LoginActivity on the stack,
                    // with the phone number prefilled, instead of stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    VerificationCodeActivity.this.startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onCredentials(String key, String secret) {
                // Credentials are saved only when this request went to the login or register URL.
                // In the reset flow, requestUrl is the reset URL, so nothing is stored.
                if ((!TextUtils.isEmpty(requestUrl))
                        && (requestUrl.equals(UserSession.getInstance(VerificationCodeActivity.this).
                        getLoginUrl()) || requestUrl.equals(UserSession.getInstance(
                        VerificationCodeActivity.this).getRegisterUrl()))) {
                    UserSession.getInstance(VerificationCodeActivity.this).saveCredentials(key, secret);
                }
            }

            @Override
            public void onError(String errorMessage) {
                hideProgress();
                showToast("出问题啦:" + errorMessage);
            }
        });

        if (progressDialog == null) {
            progressDialog = AppUtils.createProgressDialog(this);
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.finish:
                submit();
                break;
        }
    }
}
