/*
 * Shows the credit report in two sections. onCreate reads the arguments. onCreateView binds the
 * two lists and the two detail texts and shows the header when hosted by the activity. It then
 * either draws the accountData it was given or calls requestReport, whose success handler builds
 * accountData from the reply and draws it. progressDialog is shared by requestReport, the
 * request's onFinish and onDestroy, each of which dismisses it if it is set. showMessage routes
 * errors to a toast or to the host observer.
 */
package com.ralbemex.financetool;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gongju.dkjsq.R;
import com.ralbemex.data.CommonRecordData;
import com.ralbemex.data.CreditInfoAccountData;
import com.ralbemex.data.LoanRecord;
import com.ralbemex.data.QueryRecord;
import com.ralbemex.data.RecordDetail;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResponseCallback;
import com.ralbemex.net.request.RequestBuilder;
import com.ralbemex.util.AppUtils;
import com.ralbemex.util.UserSession;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Shows the report: the loan rows, the query rows and their detail titles. Without accountData the
 * report of accountId (or, without one, of the signed-in user) is fetched first. Hosted by
 * CreditInfoReportActivity (inActivity true) it has its own header and no observer, so messages go to a toast.
 */
public class FragmentCIReport extends CIBaseFragment {
	/**
	 * Goes into the request unchanged, even when it is null because no arguments were given.
	 */
	private String accountId;
	private boolean inActivity;
	private CreditInfoAccountData accountData;
	private LinearLayout loanList, queryList;
	private TextView loanDetail, queryDetail;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null) {
			accountId = arguments.getString("accountId");
			accountData = (CreditInfoAccountData) arguments.getSerializable("accountData");
			// Defaults to false, so the fragment relies on an observer unless the arguments say it
			// has its own screen.
			inActivity = arguments.getBoolean("inActivity", false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_credit_info_report, container, false);
		loanList = (LinearLayout) view.findViewById(R.id.loan_record_list);
		queryList = (LinearLayout) view.findViewById(R.id.query_record_list);
		loanDetail = (TextView) view.findViewById(R.id.loan_detail);
		queryDetail = (TextView) view.findViewById(R.id.query_detail);
		// The header is only made visible in this case; its back button closes the whole hosting
		// activity.
		if (inActivity) {
			view.findViewById(R.id.header_bg).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.header_title)).setText("信用报告");
			view.findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
		}
		// Report data passed in the arguments skips the network entirely.
		if (accountData != null) {
			showReport();
		} else {
			requestReport();
		}
		return view;
	}

	@Override
	public void onDestroy() {
		// Dismissing here keeps the dialog from outliving the fragment when it is destroyed before
		// the reply arrives.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	private void requestReport() {
		String url = UserSession.getInstance(getActivity()).getReportUrl();
		HashMap<String, String> params = CommonParams.build(getActivity());
		// Added to the shared parameters, so the request carries appVersion, source, accessToken,
		// appId and accountId.
		params.put("accountId", accountId);
		new RequestBuilder.Builder().url(url).params(params).execute(new ResponseCallback<JSONObject>() {

			@Override
			public void onFailure(Request request, Exception e) {
				showMessage("请求失败");
			}

			@Override
			public void onSuccess(JSONObject t) {
				// Loan counts and query counts are top-level integers of the reply, read key by
				// key into the two record objects.
				LoanRecord loanRecord = new LoanRecord(getActivity());
				loanRecord.setAccountNum(AppUtils.getJsonInt(t, "accountNum"));
				loanRecord.setCloseNum(AppUtils.getJsonInt(t, "closeNum"));
				loanRecord.setAssuranceNum(AppUtils.getJsonInt(t, "assuranceNum"));
				loanRecord.setOverdueNum(AppUtils.getJsonInt(t, "overdueNum"));
				loanRecord.setSeriousOverdueNum(AppUtils.getJsonInt(t, "seriousOverdueNum"));
				QueryRecord queryRecord = new QueryRecord(getActivity());
				queryRecord.setOrganizationNum(AppUtils.getJsonInt(t, "organizationNum"));
				queryRecord.setPersonalNum(AppUtils.getJsonInt(t, "personalNum"));
				accountData = new CreditInfoAccountData();
				accountData.setLoanRecord(loanRecord);
				accountData.setQueryRecord(queryRecord);
				// Runs only after the view fields are set, because requestReport is called from
				// onCreateView after the views are bound.
				showReport();
			}

			@Override
			public void onError(String message) {
				showMessage(message);
			}

			@Override
			public void onFinish() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
		// The dialog is created after execute is called; onFinish and onDestroy dismiss it only if
		// it has been assigned by then.
		progressDialog = AppUtils.createProgressDialog(getActivity());
	}

	/**
	 * The observer is only set by CreditInfoMainActivity.showFragment, which is why the
	 * non-activity case uses it.
	 */
	private void showMessage(String message) {
		if (inActivity) {
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		} else {
			getObserver().showTip(message);
		}
	}

	private void showReport() {
		LoanRecord loanRecord = accountData.getLoanRecord();
		QueryRecord queryRecord = accountData.getQueryRecord();
		// A null record leaves its section as inflated, with no rows and no detail text.
		if (loanRecord != null) {
			addRows(loanList, loanRecord.getRecordDataList());
			loanDetail.setText(joinTitles(loanRecord.getRecordDetailList()));
		}
		if (queryRecord != null) {
			addRows(queryList, queryRecord.getRecordDataList());
			queryDetail.setText(joinTitles(queryRecord.getRecordDetailList()));
		}
	}

	/**
	 * One row per record: its name and count; a highlighted row shows its count in red.
	 */
	private void addRows(LinearLayout list, List<CommonRecordData> rows) {
		// Clearing first means drawing the report again replaces the rows instead of appending
		// duplicates.
		list.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		for (CommonRecordData data : rows) {
			View row = inflater.inflate(R.layout.item_credit_record, list, false);
			((TextView) row.findViewById(R.id.record_name)).setText(data.getName());
			TextView count = (TextView) row.findViewById(R.id.record_count);
			count.setText(String.valueOf(data.getCount()));
			// The color comes from the record's highlight flag; every other row uses the normal
			// text color.
			count.setTextColor(getResources().getColor(data.isHighlighted() ? R.color.credit_highlight : R.color.credit_text));
			list.addView(row);
		}
	}

	/**
	 * Joins the titles with line breaks: titles "A", "B" and "C" become "A\nB\nC". A null or empty
	 * list gives "".
	 */
	private String joinTitles(List<RecordDetail> details) {
		StringBuilder builder = new StringBuilder();
		if (details != null) {
			for (RecordDetail detail : details) {
				if (builder.length() > 0) {
					builder.append("\n");
				}
				builder.append(detail.getDetailTitle());
			}
		}
		return builder.toString();
	}
}
