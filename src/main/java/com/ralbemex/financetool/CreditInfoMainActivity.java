/*
 * Runs the credit flow inside one screen. onCreate reads accountStatus and accountId from the
 * "data" bundle extra and uses them to choose the first step fragment. Each step fragment gets the
 * shared observer, so its callbacks arrive at showTip, notifyStatus and notifyEvent. Those methods
 * swap the step fragment, start the report activity or close the screen. accountStatus is the only
 * state kept between steps, and only notifyStatus changes it after onCreate.
 */
package com.ralbemex.financetool;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gongju.dkjsq.R;
import com.ralbemex.data.CreditInfoEventData;

/**
 * Hosts the credit steps: the identity questions, the auth code and the report. A class cannot
 * implement an interface nested in itself, so the steps are handed an observer that calls the
 * public methods of the same names.
 */
public class CreditInfoMainActivity extends BaseActivity {

	public interface FragmentObserver {
		void showTip(String tip);
		void notifyStatus(String status);
		void notifyEvent(CreditInfoEventData data);
	}

	/**
	 * Statuses arrive as strings and are compared with toString(), so an incoming status must
	 * match a constant name exactly, such as "ACHIEVE_REPORT".
	 */
	public enum AccountStatus {
		NEVER_APPLY, APPLYED_2_7_DAY, UPDATE_2_7_DAY, ACHIEVE_REPORT
	}

	public enum ActionType {
		SHOW_REPORT, UPDATE_REPORT, LOGIN_HAVE_REPORT, RE_APPLY, CHANGE_AUTHENTICATION, GIVEUP
	}

	public enum FlowSource {
		AUTHENTICATION, AUTHCODE
	}

	public enum ResultEvent {
		UPDATE_ACHIEVED, UPDATE_APPLYED
	}

	private TextView tipView;
	/**
	 * Stays null when the intent has no "data" bundle, and onCreate then shows the authentication
	 * step.
	 */
	private String accountStatus;
	private String accountId;

	private FragmentObserver observer = new FragmentObserver() {
		@Override
		public void showTip(String tip) {
			CreditInfoMainActivity.this.showTip(tip);
		}

		@Override
		public void notifyStatus(String status) {
			CreditInfoMainActivity.this.notifyStatus(status);
		}

		@Override
		public void notifyEvent(CreditInfoEventData data) {
			CreditInfoMainActivity.this.notifyEvent(data);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_info_main);
		((TextView) findViewById(R.id.header_title)).setText("个人征信");
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tipView = (TextView) findViewById(R.id.credit_tip);
		// Without this bundle, accountId is put into args as null and no status branch matches.
		Bundle data = getIntent().getBundleExtra("data");
		if (data != null) {
			accountStatus = data.getString("accountStatus");
			accountId = data.getString("accountId");
		}
		Bundle args = new Bundle();
		args.putString("accountId", accountId);
		// equals is called on the constant's string, so a null accountStatus simply matches
		// nothing here.
		if (AccountStatus.APPLYED_2_7_DAY.toString().equals(accountStatus)
				|| AccountStatus.UPDATE_2_7_DAY.toString().equals(accountStatus)) {
			args.putString("accountStatus", accountStatus);
			showFragment(new FragmentCIAuthCode(0), args);
		} else if (AccountStatus.ACHIEVE_REPORT.toString().equals(accountStatus)) {
			args.putString("accountStatus", accountStatus);
			showFragment(new FragmentCIReport(), args);
		} else {
			// Only the authentication branch gets a requestCode; the other two branches pass the
			// status instead.
			args.putInt("requestCode", 0);
			showFragment(new FragmentCIAuthentication(0), args);
		}
	}

	private void showFragment(CIBaseFragment fragment, Bundle args) {
		fragment.setArguments(args);
		fragment.setObserver(observer);
		// replace drops the previous step and nothing goes on the back stack, so Back leaves the
		// activity rather than returning to an earlier step.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment).commit();
	}

	public void showTip(String tip) {
		tipView.setText(tip);
		// A null or empty tip hides the tip view entirely instead of leaving an empty line.
		tipView.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
	}

	public void notifyStatus(String status) {
		// Only records the status; the fragment on screen does not change.
		accountStatus = status;
	}

	public void notifyEvent(CreditInfoEventData data) {
		// The null-action branch and CHANGE_AUTHENTICATION read keys from this bundle, while
		// GIVEUP and the default branch do not touch it.
		Bundle bundle = data.getBundle();
		if (data.getAction() == null) {
			// The answers were accepted: the auth code sent by SMS comes next.
			Bundle args = new Bundle();
			// The next step is always told APPLYED_2_7_DAY here, but the accountStatus field
			// itself is left as it was.
			args.putString("accountStatus", AccountStatus.APPLYED_2_7_DAY.toString());
			args.putString("accountId", bundle.getString("accountId"));
			showTip(bundle.getString("tip"));
			showFragment(new FragmentCIAuthCode(0), args);
			return;
		}
		switch (data.getAction()) {
		case SHOW_REPORT:
		case UPDATE_REPORT:
			// Both report actions pass the event bundle on as the "data" extra, and this activity
			// stays below the report screen.
			Intent intent = new Intent(this, CreditInfoReportActivity.class);
			intent.putExtra("data", bundle);
			startActivity(intent);
			break;
		case RE_APPLY:
			// The event bundle becomes the fragment's arguments as is, so no requestCode is added,
			// unlike the authentication step started in onCreate.
			showFragment(new FragmentCIAuthentication(0), bundle);
			break;
		case GIVEUP:
			finish();
			break;
		case CHANGE_AUTHENTICATION:
			// Shows the bundle's phoneNum as the tip.
			showTip(bundle.getString("phoneNum"));
			break;
		// LOGIN_HAVE_REPORT lands here and does nothing.
		default:
			break;
		}
	}
}
