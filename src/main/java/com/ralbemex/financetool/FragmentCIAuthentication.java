/*
 * Shows server-supplied identity questions, records one chosen option per question and submits the
 * answers. The requestCode argument picks the mode: with 0 the questions are fetched in
 * onCreateView and posted to the submit URL, and with 300 the list passed in the arguments is
 * shown and posted to the resubmit URL. A fetch reply with code "3" hands the host a phone number
 * so it can change authentication, and code "2" goes through messageHandler to a dialog that
 * either refetches with iskeep "1" or gives up. Any other reply is sorted by question and option
 * number and then displayed. SubmitCallback routes every submit result to onSubmitResult, and all
 * requests share one progressDialog.
 */
package com.ralbemex.financetool;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gongju.dkjsq.R;
import com.ralbemex.adapter.QuestionAdapter;
import com.ralbemex.data.AuthenticationOptionsData;
import com.ralbemex.data.AuthenticationQuestionData;
import com.ralbemex.data.CreditInfoEventData;
import com.ralbemex.financetool.CreditInfoMainActivity.ActionType;
import com.ralbemex.financetool.CreditInfoMainActivity.FlowSource;
import com.ralbemex.financetool.CreditInfoMainActivity.ResultEvent;
import com.ralbemex.util.AppUtils;
import com.ralbemex.util.UserSession;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResponseCallback;
import com.ralbemex.net.request.RequestBuilder;
import com.ralbemex.ui.InnerListView;
import com.ralbemex.ui.MessageDialog2;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class FragmentCIAuthentication extends CIBaseFragment implements View.OnClickListener{
	private InnerListView questionList;
	private View noDataView, netErrorView, contentView;
	private TextView noDataHint;
	private QuestionAdapter questionAdapter;
	private ProgressDialog progressDialog;
	/**
	 * Defaults to 0. Only 0 and 300 have any behaviour on load or submit.
	 */
	private int requestCode = 0;
	private String accountId;
	// The framework recreates a fragment through this constructor.
	public FragmentCIAuthentication() {
	}
	public FragmentCIAuthentication(int position) {
		super(position);
	}
	/**
	 * The list the adapter shows. The answer listener writes into it and collectAnswers and
	 * checkAllAnswered read it.
	 */
	private List<AuthenticationQuestionData> questions;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if(arguments != null){
			requestCode = arguments.getInt("requestCode", 0);
			questions = arguments.getParcelableArrayList("questionList");
			accountId = arguments.getString("accountId");
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_credit_info_authentication, container, false);
		initViews(view);
		// In mode 300 nothing is fetched, and the content stays hidden unless the passed list has
		// at least one question.
		if(requestCode == 0){
			requestQuestions("");
		}else if(requestCode == 300){
			if(questions != null && questions.size() > 0){
				refreshQuestions();
			}
		}
		return view;
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	private void refreshQuestions(){
		contentView.setVisibility(View.VISIBLE);
		questionAdapter.setData(questions);
	}
	
	private void initViews(View view){
		contentView = view.findViewById(R.id.content);
		questionList = (InnerListView)view.findViewById(R.id.question_list);
		questionAdapter = new QuestionAdapter(getActivity());
		questionList.setAdapter(questionAdapter);
		noDataView = view.findViewById(R.id.opencardlist_nodata);
		noDataHint = (TextView)noDataView.findViewById(R.id.nodata_hint);
		noDataView.setOnClickListener(this);
		netErrorView = view.findViewById(R.id.opencardlist_neterror);
		netErrorView.setOnClickListener(this);
		view.findViewById(R.id.submit_btn).setOnClickListener(this);
		// Stores the chosen answerPosition on the question at questionPosition in the questions
		// field. This works because that field is the same list handed to the adapter.
		questionAdapter.setOnAnswerListener(new QuestionAdapter.OnAnswerListener() {
			
			@Override
			public void onAnswer(int questionPosition, int answerPosition) {
				questions.get(questionPosition).setAnswer(answerPosition);
			}
		});
	}
	
	public void requestQuestions(String isKeep){
		String url = UserSession.getInstance(getActivity()).getQuestionsUrl();
		HashMap<String, String> params = CommonParams.build(getActivity());
		// An empty isKeep leaves the "iskeep" field out entirely. The reapply dialog passes "1".
		if(!TextUtils.isEmpty(isKeep)){
			params.put("iskeep", isKeep);
		}
		new RequestBuilder.Builder().url(url).params(params).execute(new ResponseCallback<JSONObject>() {

			@Override
			public void onFailure(Request request, Exception e) {
				showError("请求失败");
			}

			@Override
			public void onSuccess(JSONObject t) {
				// The code is compared as a string, so a reply whose "code" holds a number text
				// such as "3" matches here.
				if("3".equals(AppUtils.getJsonString(t, "code"))){
					String phoneNum = AppUtils.getJsonString(t, "phone");
					Bundle bundle = new Bundle();
					bundle.putString("phoneNum", phoneNum);
					bundle.putInt("requestCode", requestCode);
					bundle.putString("accountId", accountId);
					getObserver().notifyEvent(new CreditInfoEventData(FlowSource.AUTHENTICATION, FragmentCIAuthentication.this, ActionType.CHANGE_AUTHENTICATION, bundle));
				}else if("2".equals(AppUtils.getJsonString(t, "code"))){
					// Code "2" is sent through messageHandler with what = 2. The handler dismisses
					// the progress dialog and shows its own fixed confirmation text.
					Message message = Message.obtain();
					message.what = 2;
					message.obj = AppUtils.getJsonString(t, "desc");
					messageHandler.sendMessage(message);
				}else{//继续正常流程
					// The "questions" value is read as a JSON string and parsed by fastjson into
					// question objects.
					List<AuthenticationQuestionData> questions = JSON.parseArray(AppUtils.getJsonString(t, "questions"), AuthenticationQuestionData.class);
					handleQuestions(questions);
					// As under 300, the list and its submit button show only with questions to answer.
					if(AppUtils.isNotEmpty(questions)){
						showQuestionList(questions);
					}else{
						// An empty or missing question list shows the server's "desc" as the error
						// hint.
						showError(AppUtils.getJsonString(t, "desc"));
					}
				}
			}

			@Override
			public void onError(String message) {
				showError(message);
			}

			@Override
			public void onFinish() {
				if(progressDialog != null){
					progressDialog.dismiss();
				}
			}
		});
		progressDialog = AppUtils.createProgressDialog(getActivity());
		// The fetch dialog cannot be cancelled, so the user must wait for onFinish.
		progressDialog.setCancelable(false);
	}
	
	/**
	 * Sorts the list in place by ascending getQuesnum using a bubble sort, and equal numbers are
	 * never swapped. Worked case: [3,1,2] becomes [1,3,2] at j=0, then [1,2,3] at j=1, and the
	 * second pass swaps nothing.
	 */
	public void sortQuestions(List<AuthenticationQuestionData> questions){
		if(AppUtils.isNotEmpty(questions)){
			for(int i = 0;i < questions.size()-1;i++){
				for(int j = 0;j < questions.size() - 1 - i;j++){
					if(questions.get(j).getQuesnum() > questions.get(j+1).getQuesnum()){
						AuthenticationQuestionData data1 = questions.get(j);
						AuthenticationQuestionData data2 = questions.get(j+1);
						// After remove(j) the second item sits at j, so add(j, data2) duplicates
						// it. Then remove(j+1) drops the duplicate and add(j+1, data1) completes
						// the swap.
						questions.remove(j);
						questions.add(j, data2);
						questions.remove(j+1);
						questions.add(j+1, data1);
					}
				}
			}
		}
	}
	
	/**
	 * Same in-place bubble sort, keyed on getNum. An empty list gives a bound of -1, so no pass
	 * runs.
	 */
	public void sortOptions(List<AuthenticationOptionsData> options){
		for(int i = 0;i < options.size()-1;i++){
			for(int j = 0;j < options.size() - 1 - i;j++){
				if(options.get(j).getNum() > options.get(j+1).getNum()){
					AuthenticationOptionsData data1 = options.get(j);
					AuthenticationOptionsData data2 = options.get(j+1);
					options.remove(j);
					options.add(j, data2);
					options.remove(j+1);
					options.add(j+1, data1);
				}
			}
		}
	}
	
	/**
	 * Questions are ordered first, and then each question's options are sorted in place.
	 */
	public void handleQuestions(List<AuthenticationQuestionData> questions){
		if(AppUtils.isNotEmpty(questions)){
			sortQuestions(questions);
			for(int i = 0;i < questions.size();i++){
				AuthenticationQuestionData data = questions.get(i);
				sortOptions(data.getOptions());
			}
		}
	}
	
	
	/**
	 * A failure shows the message as a tip and offers to refetch or give up. A success moves on
	 * according to requestCode.
	 */
	private void onSubmitResult(String message, boolean success){
		if(!success){
			getObserver().showTip(message);
			showReapplyDialog(message+"，是否重新答题？");
		}else{
			Bundle bundle = new Bundle();
			bundle.putBoolean("success", success);
			bundle.putString("tip", message);
			bundle.putInt("requestCode", requestCode);
			bundle.putString("accountId", accountId);
			// Mode 0 notifies the host with a null action and posts UPDATE_APPLYED. Mode 300 opens
			// CreditInfoDealAfterApplyActivity and closes this activity.
			if(requestCode == 0){
				getObserver().notifyEvent(new CreditInfoEventData(FlowSource.AUTHENTICATION, this, null, bundle));
				EventBus.getDefault().post(ResultEvent.UPDATE_APPLYED);
			}else if(requestCode == 300){
				Intent intent = new Intent(getActivity(), CreditInfoDealAfterApplyActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
		}
	}
	
	public void submitAnswers(){
		String url = UserSession.getInstance(getActivity()).getSubmitAnswersUrl();
		HashMap<String, String> params = CommonParams.build(getActivity());
		// Sends the answers as one joined string under "options".
		params.put("options", collectAnswers());
		new RequestBuilder.Builder().url(url).params(params).execute(new SubmitCallback());
		progressDialog = AppUtils.createProgressDialog(getActivity());
		progressDialog.setCancelable(false);
	}
	
	public void submitReapplyAnswers(){
		String url = UserSession.getInstance(getActivity()).getResubmitAnswersUrl();
		HashMap<String, String> params = CommonParams.build(getActivity());
		params.put("options", collectAnswers());
		new RequestBuilder.Builder().url(url).params(params).execute(new SubmitCallback());
		progressDialog = AppUtils.createProgressDialog(getActivity());
	}
	
	/**
	 * Joins each question's answer in list order, putting "o" after each one, then cuts off the
	 * last character. Worked case: answers 2, 1, 3 build "2o1o3o", which is returned as "2o1o3".
	 */
	private String collectAnswers(){
		StringBuilder builder = new StringBuilder();
		Iterator<AuthenticationQuestionData> iterator = questions.iterator();
		while(iterator.hasNext()){
			AuthenticationQuestionData data = iterator.next();
			builder.append(data.getAnswer()+"o");
		}
		return builder.substring(0, builder.length()-1);
	}
	
	private void showQuestionList(List<AuthenticationQuestionData> lists){
		contentView.setVisibility(View.VISIBLE);
		// Replacing the field keeps the answer listener writing into the list that is now
		// displayed.
		questions = lists;
		questionAdapter.setData(questions);
	}
	
	/**
	 * Hides the content and shows the no-data view when the network is reachable, or the
	 * network-error view when it is not. The hint text is set in both cases.
	 */
	private void showError(String message){
		contentView.setVisibility(View.GONE);
		if(AppUtils.isNetworkAvailable(getActivity())){
			netErrorView.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
		}else{
			netErrorView.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
		}
		noDataHint.setText(message);
	}
	
	public boolean checkAllAnswered(){
		for(int i = 0;i < questions.size();i++){
			// An answer of 0 or less counts as unanswered. The list scrolls to the first such
			// question and submission stops.
			if(questions.get(i).getAnswer()<=0){
				getObserver().showTip("题目未答完");
				questionList.smoothScrollToPosition(i);
				return false;
			}
		}
		return true;
	}
	
	
	private void showReapplyDialog(String message){
		MessageDialog2.Builder builder = new MessageDialog2.Builder(getActivity());
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setPositiveButton("继续申请", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Refetches with iskeep "1", which starts a new round of questions.
				requestQuestions("1");
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("放弃申请", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// GIVEUP is sent with a null bundle.
				getObserver().notifyEvent(new CreditInfoEventData(FlowSource.AUTHENTICATION, FragmentCIAuthentication.this, ActionType.GIVEUP, null));
			}
		});
		builder.create().show();
	}
	
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 65539:
				showError("");
				break;
			case 2:
				showReapplyDialog("您的个人信用信息产品已存在。若继续申请查询，现有的个人信用信息产品将不再保留，是否继续？");
				break;
			default:
				break;
			}
			
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.opencardlist_nodata:
		case R.id.opencardlist_neterror:
			// Tapping either error view retries the fetch and hides both views. showError brings
			// one back if the retry fails.
			requestQuestions("");
			netErrorView.setVisibility(View.GONE);
			noDataView.setVisibility(View.GONE);
			break;
		case R.id.submit_btn:
			// Submission happens only when every question has an answer, and the mode picks the
			// submit or resubmit endpoint.
			if(checkAllAnswered()){
				if(requestCode == 0){
					submitAnswers();
				}else if(requestCode == 300){
					submitReapplyAnswers();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by both submit calls. Network failure and server error both map to success = false,
	 * and a success passes the reply's "desc" as the message.
	 */
	class SubmitCallback extends ResponseCallback<JSONObject>{

		@Override
		public void onFailure(Request request, Exception e) {
			onSubmitResult("请求失败", false);
		}

		@Override
		public void onSuccess(JSONObject t) {
			String message = AppUtils.getJsonString(t, "desc");
			onSubmitResult(message, true);
		}

		@Override
		public void onError(String message) {
			onSubmitResult(message, false);
		}

		@Override
		public void onFinish() {
			if(progressDialog != null){
				progressDialog.dismiss();
			}
		}
		
	}
}
