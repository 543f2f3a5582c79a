/*
 * Lets the user enter an SMS verification code for a credit-info account, submit it to the server
 * and, on success, move the host flow on to showing or updating the report. The account id and
 * status arrive as fragment arguments in onCreate, and the status decides in initViews whether the
 * submit button works and whether the reapply section is shown. The reapply path confirms with a
 * dialog, calls the reapply endpoint, and then tells the host to restart with status NEVER_APPLY.
 * Both requests share the progressDialog field, which is dismissed in each callback's onFinish and
 * in onDestroy.
 */
package com.ralbemex.financetool;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gongju.dkjsq.R;
import com.ralbemex.data.CreditInfoEventData;
import com.ralbemex.financetool.CreditInfoMainActivity.AccountStatus;
import com.ralbemex.financetool.CreditInfoMainActivity.ActionType;
import com.ralbemex.financetool.CreditInfoMainActivity.FlowSource;
import com.ralbemex.financetool.CreditInfoMainActivity.ResultEvent;
import com.ralbemex.util.AppUtils;
import com.ralbemex.util.UserSession;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResponseCallback;
import com.ralbemex.net.request.RequestBuilder;
import com.ralbemex.ui.CreditInfoEditView;
import com.ralbemex.ui.MessageDialog2;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Android lint reports ValidFragment for fragments that have non-default constructors, such as the
 * one taking a position.
 */
@SuppressLint("ValidFragment")
public class FragmentCIAuthCode extends CIBaseFragment implements View.OnClickListener{
	private CreditInfoEditView authCodeView;
	private EditText codeEditText;
	private TextView submitButton;
	private ProgressDialog progressDialog;
	private String accountId, accountStatus2;//如果是收到2~7天知申请的短信，则是更新
	private MessageDialog2 reapplyDialog;
	private View reapplyView, reapplyButton;
	/**
	 * Filled by validateCode and read by submitAuthCode, so validation must run before each
	 * submit.
	 */
	private String authCode;
	// The framework recreates a fragment through this constructor.
	public FragmentCIAuthCode() {
	}
	public FragmentCIAuthCode(int position) {
		super(position);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		// Without arguments both accountId and accountStatus2 stay null.
		if(arguments != null){
			accountId = arguments.getString("accountId");
			accountStatus2 = arguments.getString("accountStatus");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_credit_info_authcode, container, false);
		initViews(view);
		return view;
	}

	private void initViews(View view){
		authCodeView = (CreditInfoEditView) view.findViewById(R.id.msg_authcode);
		codeEditText = authCodeView.getEditText();
		submitButton = (TextView)view.findViewById(R.id.submit_btn);
		submitButton.setOnClickListener(this);
		
		reapplyView = view.findViewById(R.id.reapply_view);
		reapplyButton = view.findViewById(R.id.reapply);
		reapplyButton.setOnClickListener(this);
		// The enum string is the receiver of equals, so a null status does not throw and simply
		// takes the disabled branch.
		if(CreditInfoMainActivity.AccountStatus.UPDATE_2_7_DAY.toString().equals(accountStatus2)
				|| CreditInfoMainActivity.AccountStatus.APPLYED_2_7_DAY.toString().equals(accountStatus2)){
			// Only the UPDATE_2_7_DAY and APPLYED_2_7_DAY statuses enable submit and show the
			// reapply entry; any other status leaves submit unclickable.
			submitButton.setClickable(true);
			submitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_btn_selector));
			reapplyView.setVisibility(View.VISIBLE);
		}else{
			submitButton.setClickable(false);
			submitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_unclickable_shape));
			reapplyView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDestroy() {
		// A request still in flight may leave the dialog showing, so it is dismissed before the
		// fragment goes away.
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	private boolean validateCode(){
		// The text is cached in the field because the network call runs later and reads authCode,
		// not the view.
		authCode = codeEditText.getText().toString();
		if(TextUtils.isEmpty(authCode)){
			getObserver().showTip("请输入验证码");
			return false;
		}
		// Passing an empty string clears a tip left by an earlier failed attempt.
		getObserver().showTip("");
		return true;
	}
	
	public void submitAuthCode(){
		String url = UserSession.getInstance(getActivity()).getAuthCodeUrl();
		HashMap<String, String> params = CommonParams.build(getActivity());
		// CommonParams supplies the shared request fields and the entered code is added under
		// "code".
		params.put("code", authCode);
		new RequestBuilder.Builder().url(url).params(params).execute(new ResponseCallback<JSONObject>() {

			@Override
			public void onFailure(Request request, Exception e) {
				getObserver().showTip("请求失败");
			}

			@Override
			public void onSuccess(JSONObject t) {
				getObserver().showTip("");
				handleSuccess();
			}

			@Override
			public void onError(String message) {
				getObserver().showTip(message);
			}

			@Override
			public void onFinish() {
				if(progressDialog != null){
					progressDialog.dismiss();
				}
			}
		});
		// The dialog is kept in the shared field so onFinish or onDestroy can dismiss it.
		progressDialog = AppUtils.createProgressDialog(getActivity());
	}
	
	private void handleSuccess(){
		Bundle bundle = new Bundle();
		bundle.putString("accountId", accountId);
		bundle.putString("accountStatus", accountStatus2);
		// Worked case: status APPLYED_2_7_DAY keeps SHOW_REPORT and later posts LOGIN_HAVE_REPORT,
		// while UPDATE_2_7_DAY switches to UPDATE_REPORT and posts UPDATE_ACHIEVED.
		ActionType nextAction = ActionType.SHOW_REPORT;
		if(accountStatus2.equals(AccountStatus.UPDATE_2_7_DAY.toString())){
			nextAction = ActionType.UPDATE_REPORT;
		}
		// The host is notified first, and then an EventBus event is posted for other subscribers.
		getObserver().notifyEvent(new CreditInfoEventData(FlowSource.AUTHCODE, this, nextAction, bundle));
		if(accountStatus2.equals(AccountStatus.UPDATE_2_7_DAY.toString())){
			EventBus.getDefault().post(ResultEvent.UPDATE_ACHIEVED);
		}else{
			EventBus.getDefault().post(ActionType.LOGIN_HAVE_REPORT);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			if(validateCode()){
				submitAuthCode();
			}
			break;
		case R.id.reapply:
			showReapplyDialog();
			break;
		}
	}
	
	private void showReapplyDialog(){
		// The dialog is built once and reused on later taps.
		if(reapplyDialog == null){
			reapplyDialog = new MessageDialog2.Builder(getContext()).setTitle("提示").setMessage("请确定24小时内未收到短信或已收到验证失败的短信？")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton("继续获取", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The reapply request starts before the dialog closes, and its result
							// arrives through the callback.
							requestReapply();
							dialog.dismiss();
						}
					}).create();
		}
		reapplyDialog.show();
	}
	
	public void requestReapply(){
		String url = UserSession.getInstance(getActivity()).getReapplyUrl();
		HashMap<String, String> params = CommonParams.build(getActivity());
		// When updating, the server gets ACHIEVE_REPORT as readStatus; for every other status it
		// gets NEVER_APPLY.
		params.put("readStatus", accountStatus2.equals(AccountStatus.UPDATE_2_7_DAY.toString())?AccountStatus.ACHIEVE_REPORT.toString():AccountStatus.NEVER_APPLY.toString());
		new RequestBuilder.Builder().url(url).params(params).execute(new ResponseCallback<JSONObject>() {

			@Override
			public void onFailure(Request request, Exception e) {
				getObserver().showTip("请求失败");
			}

			@Override
			public void onSuccess(JSONObject t) {
				getObserver().showTip("");
				Bundle bundle = new Bundle();
				// Whatever readStatus was sent, the host receives NEVER_APPLY so that the flow
				// restarts as a fresh application.
				bundle.putString("accountStatus", AccountStatus.NEVER_APPLY.toString());
				getObserver().notifyEvent(new CreditInfoEventData(FlowSource.AUTHCODE, FragmentCIAuthCode.this, ActionType.RE_APPLY, bundle));
			}

			@Override
			public void onError(String message) {
				getObserver().showTip(message);
			}

			@Override
			public void onFinish() {
				if(progressDialog != null){
					progressDialog.dismiss();
				}
			}
		});
		progressDialog = AppUtils.createProgressDialog(getActivity());
	}
}
