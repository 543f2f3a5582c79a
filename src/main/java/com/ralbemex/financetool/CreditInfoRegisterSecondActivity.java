/*
 * Runs the second registration screen for a credit-report account, where the user enters a
 * username, password, confirmation, email, phone and SMS code. Submitting checks the fields one by
 * one in validateForm. It then posts them with submitRegister, and a successful reply opens the
 * login screen. Leaving the username field asks the server whether the name is free; the answer is
 * kept in usernameAvailable and usernameCheckMessage for the next submit. Requesting a code starts
 * a CountDownThread whose ticks reach countDownHandler, which swaps the request button for a
 * seconds label until the count ends or a request fails.
 */
package com.ralbemex.financetool;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.codec.crypto.util.StringEncryptor;
import com.gongju.dkjsq.R;
import com.ralbemex.adapter.EmailSuffixAdapter;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.util.AppUtils;
import com.ralbemex.util.CountDownThread;
import com.ralbemex.util.UserSession;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResponseCallback;
import com.ralbemex.net.request.RequestBuilder;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class CreditInfoRegisterSecondActivity extends BaseActivity implements View.OnClickListener {
    private EditText usernameEdit;
    private EditText passwordEdit;
    private EditText passwordConfirmEdit;
    private AutoCompleteTextView emailEdit;
    private View emailLinear;
    private EditText phoneEdit;
    private EditText authCodeEdit;
    private TextView requestAuthCodeButton;
    private TextView checkTipView;
    private TextView countDownView;
    private View emailTipView;
    /**
     * Filled once from the supported-email map when the drop-down is first set up, and used as the
     * adapter's data.
     */
    private List<String> emailSuffixes = new ArrayList<String>();
    /**
     * Measured width of the email tip view, read in the first layout pass; it stays 0 until then,
     * so the drop-down is built only after it is known.
     */
    private int emailAnchorWidth = 0;

    /**
     * Requires exactly 11 characters, a leading 1, one character from the class, then nine digits;
     * for example "13812345678" matches and "12812345678" does not.
     */
    public Pattern phonePattern = Pattern.compile("^1[3|4|5|7|8]\\d{9}$");
    /**
     * Allows 6 to 16 letters, digits, underscores, hyphens or slashes; "user_01" passes, while
     * "abc" fails for length.
     */
    public Pattern usernamePattern = Pattern.compile("^([a-zA-Z0-9]|[_]|[-]|[/]){6,16}$");
    /**
     * Allows 6 to 20 letters or digits only, so any symbol makes the password fail.
     */
    public Pattern passwordPattern = Pattern.compile("^([a-zA-Z0-9]){6,20}$");

    private CountDownThread countDownThread;

    public final int modeInitial = 0;
    public final int modeSending = 1;
    public final int modeFailed = 2;

    private ProgressDialog loadingDialog;

    private String username, password, passwordConfirm, phone, email, authCode;
    /**
     * Starts false, so the form cannot pass until a username check has come back successful.
     */
    private boolean usernameAvailable = false;
    private String usernameCheckMessage;
    Pattern emailPattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");


    /**
     * Created on the activity's thread, so both countdown ticks and the delayed jump to login run
     * on the UI thread.
     */
    private Handler countDownHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(loadingDialog != null){
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case CountDownThread.WHAT_TICK:
                    int tick = msg.arg1;//tick of countdown
                    // A tick above zero shows the remaining count, such as "42s"; zero hides the
                    // label and shows the request button again with its retry text.
                    if (tick > 0) {
                        countDownView.setText(tick + "s");
                    } else {
                        countDownView.setVisibility(View.GONE);
                        requestAuthCodeButton.setVisibility(View.VISIBLE);
                        requestAuthCodeButton.setText("重新获取");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_info_register_second);
        initViews();
        // Registered after the views exist, so an event can never reach the activity before it has
        // its layout.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops the countdown thread so it no longer posts ticks to the
        // handler, and brings the request button back.
        if (countDownThread != null && countDownThread.isAlive()) {
            cancelCountDown();
        }
    }

    /**
     * Any Integer posted on the default EventBus closes this screen, whatever its value.
     */
    public void onEventMainThread(Integer eventId) {
        finish();
    }


    private void initViews() {
        ((TextView) findViewById(R.id.header_title)).setText("开通征信账号");
        findViewById(R.id.header_back).setOnClickListener(this);
        usernameEdit = (EditText) findViewById(R.id.username);
        passwordEdit = (EditText) findViewById(R.id.password);
        passwordConfirmEdit = (EditText) findViewById(R.id.password_confirm);
        emailEdit = (AutoCompleteTextView) findViewById(R.id.email);
        emailLinear = findViewById(R.id.email_linear);
        phoneEdit = (EditText) findViewById(R.id.phone_num);
        authCodeEdit = (EditText) findViewById(R.id.authcode);
        requestAuthCodeButton = (TextView) findViewById(R.id.request_authcode);
        requestAuthCodeButton.setOnClickListener(this);
        countDownView = (TextView) findViewById(R.id.count_down);
        emailTipView = findViewById(R.id.email_tip);
        checkTipView = (TextView) findViewById(R.id.check_tip);
        findViewById(R.id.submit_btn).setOnClickListener(this);
        // Runs once: the listener removes itself, then records the tip width that
        // initEmailDropDown needs for its offset.
        emailTipView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

            @Override
            public void onGlobalLayout() {
                emailTipView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                emailAnchorWidth = emailTipView.getMeasuredWidth();
                initEmailDropDown();
            }
        });
        // Losing focus on the username field starts the server check, so its result is usually
        // ready before the user submits.
        usernameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    checkUsername();
                }
            }
        });
    }

    private void initEmailDropDown(){
        loadEmailSuffixes();
        EmailSuffixAdapter emailSuffixAdapter = new EmailSuffixAdapter(this, emailSuffixes);
        emailEdit.setAdapter(emailSuffixAdapter);
        // Suggestions appear only after two characters have been typed.
        emailEdit.setThreshold(2);
        emailEdit.setDropDownBackgroundResource(R.color.white);
        emailEdit.setDropDownVerticalOffset(10);
        emailEdit.setDropDownHeight(215);
        // Sizes the drop-down after the email row has been laid out, since its measured width is 0
        // before that.
        emailLinear.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

            @Override
            public void onGlobalLayout() {
                emailLinear.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) emailEdit.getLayoutParams();
                // Moves the drop-down left by the edit's left margin plus the tip width; with a
                // margin of 10 and a tip of 80 the offset is -90.
                emailEdit.setDropDownHorizontalOffset(0 - params.leftMargin - emailAnchorWidth);
                // Takes the row width minus twice the right margin; a 600-wide row with a 10
                // margin gives a 580-wide list.
                emailEdit.setDropDownWidth(emailLinear.getMeasuredWidth() - params.rightMargin *2);
            }
        });
    }

    /**
     * Checks each field in a fixed order and stops at the first failure, showing its message in
     * checkTipView. Each value it reads is stored in a field that submitRegister later sends, so
     * submitRegister must only run after this method returns true.
     */
    private boolean validateForm(){
        boolean validated = false;
        username = usernameEdit.getText().toString();
        if (TextUtils.isEmpty(username)) {
            checkTipView.setVisibility(View.VISIBLE);
            checkTipView.setText("请输入用户名");
        } else if(!usernamePattern.matcher(username).matches()){
            checkTipView.setVisibility(View.VISIBLE);
            checkTipView.setText("用户名格式不正确");
        }else {
            password = passwordEdit.getText().toString();
            if (TextUtils.isEmpty(password)) {
                checkTipView.setVisibility(View.VISIBLE);
                checkTipView.setText("请输入密码");
            } else if(!passwordPattern.matcher(password).matches()){
                checkTipView.setVisibility(View.VISIBLE);
                checkTipView.setText("密码格式不正确");
            } else {
                passwordConfirm = passwordConfirmEdit.getText().toString();
                if (TextUtils.isEmpty(passwordConfirm)) {
                    checkTipView.setVisibility(View.VISIBLE);
                    checkTipView.setText("请输入确认密码");
                } else if(!passwordConfirm.equals(password)){
                    checkTipView.setVisibility(View.VISIBLE);
                    checkTipView.setText("确认密码与密码不一致");
                } else {
                    email = emailEdit.getText().toString();
                    if (TextUtils.isEmpty(email)) {
                        checkTipView.setVisibility(View.VISIBLE);
                        checkTipView.setText("请输入电子邮箱");
                    } else if(!emailPattern.matcher(email).matches()){
                        checkTipView.setVisibility(View.VISIBLE);
                        checkTipView.setText("邮箱格式不正确");
                    } else {
                        // validatePhone shows its own message when it fails, so this branch adds
                        // none.
                        if(validatePhone()) {
                            authCode = authCodeEdit.getText().toString();
                            if (TextUtils.isEmpty(authCode)) {
                                checkTipView.setVisibility(View.VISIBLE);
                                checkTipView.setText("请输入验证码");
                            } else {

                                // Username availability comes from the asynchronous check, so it
                                // is tested last, after all local checks pass. If the field still
                                // has focus, the focus-loss check never ran, so one is started now
                                // and the last stored message is shown; the user must submit again
                                // after the reply.
                                if (!usernameAvailable) {
                                    if(usernameEdit.hasFocus()) {
                                        checkUsername();
                                    }
                                    checkTipView.setVisibility(View.VISIBLE);
                                    checkTipView.setText(usernameCheckMessage);
                                } else {
                                    // INVISIBLE, not GONE, keeps the tip's space in the layout.
                                    checkTipView.setVisibility(View.INVISIBLE);
                                    validated = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return validated;
    }

    /**
     * Shared by validateForm and requestAuthCode; it stores the number in the phone field as a
     * side effect.
     */
    private boolean validatePhone(){
        boolean validated = false;
        phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            checkTipView.setVisibility(View.VISIBLE);
            checkTipView.setText("请输入手机号");
        } else if (!phonePattern.matcher(phone).matches()){
            checkTipView.setVisibility(View.VISIBLE);
            checkTipView.setText("手机号不正确");
        } else {
            validated = true;
        }
        return validated;
    }



    private void submitRegister() {
        String url = UserSession.getInstance(this).getRegisterUrl();

        // The username and both passwords go through StringEncryptor.encrypt, while the phone,
        // email and code are sent as typed.
        HashMap<String, String> params = CommonParams.build(this);
        params.put("mobileTel", phone);
        params.put("mailAddress", email);
        params.put("loginname", StringEncryptor.encrypt(username));
        params.put("password", StringEncryptor.encrypt(password));
        params.put("confirmpassword", StringEncryptor.encrypt(passwordConfirm));
        params.put("code", authCode);
        params.put("client", "0");
        new RequestBuilder.Builder()
                .url(url)
                .params(params)
                .execute(new ResponseCallback<XmlHelperData>(){

                    @Override
                    public void onFailure(Request request, Exception e) {
                        checkTipView.setVisibility(View.VISIBLE);
                        checkTipView.setText("请求失败");
                        showToast("注册失败");
                    }

                    @Override
                    public void onSuccess(XmlHelperData xmlHelperData) {
                        onRegisterSuccess();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        checkTipView.setVisibility(View.VISIBLE);
                        checkTipView.setText(errorMsg);
                        showToast("注册失败");
                    }

                    @Override
                    public void onFinish() {
                        // Runs after success, failure or error, so the dialog is dismissed
                        // whatever the outcome.
                        if(loadingDialog != null) loadingDialog.dismiss();
                    }
                });
        loadingDialog = AppUtils.createProgressDialog(this);
    }

    private void onRegisterSuccess(){
        int oldPoints = UserSession.getInstance(this).getPoints();
        // Raises the stored points to at least 100: 40 becomes 100, while 250 is left as it is.
        if(oldPoints < 100){
            UserSession.getInstance(this).setPoints(100);
        }
        UserSession.getInstance(this).saveAccount(username, password, phone);
        showToast("注册成功，正在跳转登录界面...");
        // A 500 ms delay keeps the success toast on screen before the login activity opens.
        countDownHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(CreditInfoRegisterSecondActivity.this, CreditInfoLoginActivity.class);
                startActivity(intent);

            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_btn:
                // The request is only sent once every local check passes and the username has been
                // reported as free.
                if(validateForm()){
                    submitRegister();
                }
                break;
            case R.id.request_authcode:
                requestAuthCode();
                break;
            case R.id.header_back:
                finish();
                break;
        }
    }

    private void requestAuthCode() {
        String authCodeUrl = UserSession.getInstance(this).getAuthCodeUrl();
        // An invalid number shows its message and sends nothing, so no countdown starts.
        if(validatePhone()) {
            HashMap<String, String> params = CommonParams.build(this);
            // This local phone shadows the field; validatePhone has already stored the same text
            // there.
            String phone = phoneEdit.getText().toString();
            params.put("mobileTel", phone);
            new RequestBuilder.Builder()
                    .url(authCodeUrl)
                    .params(params)
                    .execute(new ResponseCallback<XmlHelperData>() {

                        @Override
                        public void onFailure(Request request, Exception e) {
                            cancelCountDown();
                            checkTipView.setVisibility(View.VISIBLE);
                            checkTipView.setText("请求失败");
                        }

                        // On success the countdown keeps running; a new code can only be requested
                        // after it ends.
                        @Override
                        public void onSuccess(XmlHelperData xmlHelperData) {

                        }

                        @Override
                        public void onError(String errorMsg) {
                            checkTipView.setVisibility(View.VISIBLE);
                            checkTipView.setText(errorMsg);
                            cancelCountDown();
                        }
                    });
            // The countdown starts as soon as the request is sent, not on success. Failure or
            // error cancels it from the callbacks, so a code can be requested again.
            startCountDown();
        }
    }

    /**
     * 验证用户名
     */
    private void checkUsername(){
        // An empty name sends no request and leaves usernameAvailable as it was.
        String username = usernameEdit.getText().toString();
        if (!TextUtils.isEmpty(username)) {
            String url = UserSession.getInstance(this).getCheckUsernameUrl();
            HashMap<String, String> params = CommonParams.build(this);
            params.put("loginname", StringEncryptor.encrypt(usernameEdit.getText().toString()));
            params.put("client", "0");
            new RequestBuilder.Builder()
                    .url(url)
                    .params(params)
                    .execute(new ResponseCallback<XmlHelperData>(){

                        @Override
                        public void onFailure(Request request, Exception e) {
                            checkTipView.setVisibility(View.VISIBLE);
                            checkTipView.setText("请求失败");
                            usernameAvailable = false;
                            usernameCheckMessage = "请求失败";
                        }

                        @Override
                        public void onSuccess(XmlHelperData xmlHelperData) {
                            checkTipView.setVisibility(View.INVISIBLE);
                            // Marks the name usable only for the text sent; validateForm reads
                            // this flag on the next submit.
                            usernameAvailable = true;
                        }

                        @Override
                        public void onError(String errorMsg) {
                            checkTipView.setVisibility(View.VISIBLE);
                            checkTipView.setText(errorMsg);
                            usernameAvailable = false;
                            usernameCheckMessage = errorMsg;
                        }
                    });
        } else {
            checkTipView.setVisibility(View.VISIBLE);
            checkTipView.setText("请输入用户名");
        }
    }


    private void startCountDown() {
        // Cancels any running countdown first, so two threads never post ticks to the same
        // handler.
        if (countDownThread != null) {
            countDownThread.cancel();
        }
        // Started with 60 and the handler; its ticks arrive as msg.arg1 and are shown as seconds
        // left.
        countDownThread = new CountDownThread(60, countDownHandler);
        countDownThread.start();
        requestAuthCodeButton.setVisibility(View.GONE);
        countDownView.setVisibility(View.VISIBLE);
    }

    /** Stops the countdown and shows the request button again, labelled for a retry. */
    private void cancelCountDown() {
        // Assumes a countdown thread exists: onStop checks for one, and the request callbacks run
        // only after startCountDown has set it.
        countDownThread.cancel();
        countDownView.setVisibility(View.GONE);
        requestAuthCodeButton.setVisibility(View.VISIBLE);
        requestAuthCodeButton.setText("重新获取");
    }

    public void loadEmailSuffixes(){
        // Only the map's keys are used as suffixes; the Integer values are ignored, and the order
        // is the map's iteration order.
        Iterator<Map.Entry<String,Integer>> it = RalbemexMap.getAllSupportEmailMap().entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<String,Integer> entry = it.next();
            emailSuffixes.add(entry.getKey());
        }
    }
}
