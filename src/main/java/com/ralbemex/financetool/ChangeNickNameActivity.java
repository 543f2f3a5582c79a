/*
 * Lets the user submit a new nickname. The confirm button trims the input and checks, in order,
 * that it is non-empty, that it passes AppUtils.isValidUserName and that a network is available.
 * The first failed check shows a toast and nothing is sent. Otherwise the request is sent with the
 * common parameters plus the nickname, and a progress dialog is shown. On success the name is
 * stored in UserSession, RESULT_OK is set and the activity finishes; every callback hides the
 * dialog.
 */
package com.ralbemex.financetool;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gongju.dkjsq.R;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.util.AppUtils;
import com.ralbemex.util.UserSession;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResponseCallback;
import com.ralbemex.net.request.RequestBuilder;
import com.squareup.okhttp.Request;

import java.util.HashMap;

public class ChangeNickNameActivity extends BaseActivity implements View.OnClickListener{

	EditText nicknameInput;
	Button confirmButton;
	private String newNickName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nickname);
		findViewById(R.id.header_back).setOnClickListener(this);
		((TextView) findViewById(R.id.header_title)).setText("昵称");
		nicknameInput=(EditText) findViewById(R.id.nicknameinput);
		confirmButton=(Button) findViewById(R.id.confirm);
		confirmButton.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.header_back:
			finish();
			break;
		case R.id.confirm:
			submitNickName();
			break;
		}
	}


	private void submitNickName() {
		String nickName=nicknameInput.getText().toString().trim();
		if(TextUtils.isEmpty(nickName)){
			showToast("用户名不能为空");
		}else if(!AppUtils.isValidUserName(nickName)){
			showToast("用户名不合法");
		}else if(!AppUtils.isNetworkAvailable(this)){
			showToastById(R.string.network_not_connected);
		}else{
			// The trimmed name is kept in a field so the success callback stores the exact value
			// that was submitted.
			newNickName=nickName;
			String url = UserSession.getInstance(this).getChangeNickNameUrl();
			HashMap<String, String> params=CommonParams.build(this);
			params.put("nickname", nickName);
			new RequestBuilder.Builder().url(url).params(params).execute(new ResponseCallback<XmlHelperData>() {

				@Override
				public void onFailure(Request request, Exception exception) {
					hideProgress();
					showToast("网络出现异常");
				}

				@Override
				public void onSuccess(XmlHelperData response) {
					hideProgress();
					showToast("设置成功");
					// The session nickname changes only after the server reports success.
					UserSession.getInstance(ChangeNickNameActivity.this).setNickName(newNickName);
					setResult(RESULT_OK, null);
					finish();
				}

				@Override
				public void onError(String errorCode) {
					hideProgress();
					showToast("设置失败:"+errorCode);
				}
			});
			// The dialog is created once and made cancelable, then shown after the request has
			// been started; each callback dismisses it through hideProgress.
			if (progressDialog == null) {
				progressDialog = AppUtils.createProgressDialog(this);
				progressDialog.setCancelable(true);
			}
			progressDialog.show();
		}
	}

}
