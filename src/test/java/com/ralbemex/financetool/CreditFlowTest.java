/*
 * Runs the credit-report screens in Robolectric against a StubServer and checks four things: which
 * step fragment each account status opens, the question and auth-code flow, how error replies are
 * shown, and what the report screen displays. setUp saves TOKEN in the UserSession singleton and
 * registers the test on the default EventBus, so onEvent collects every posted event into events;
 * tearDown undoes both. After each click the helpers idle the main looper so posted work runs.
 * Results that depend on network replies are awaited with until. Some tests point the session's
 * base URL at a stub that has been stopped, so that requests fail.
 */
package com.ralbemex.financetool;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gongju.dkjsq.R;
import com.ralbemex.Wait;
import com.ralbemex.data.AuthenticationQuestionData;
import com.ralbemex.data.CreditInfoAccountData;
import com.ralbemex.data.LoanRecord;
import com.ralbemex.data.QueryRecord;
import com.ralbemex.financetool.CreditInfoMainActivity.ActionType;
import com.ralbemex.financetool.CreditInfoMainActivity.ResultEvent;
import com.ralbemex.stub.StubServer;
import com.ralbemex.ui.MessageDialog2;
import com.ralbemex.util.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static com.ralbemex.Wait.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreditFlowTest {
	/**
	 * The stub is queried by this same token, through reportCode and the direct submitAnswers
	 * post, so it must match the credentials saved in setUp.
	 */
	private static final String TOKEN = "tok1";
	/**
	 * onEvent fills this list, and the tests only check it for membership of ResultEvent and
	 * ActionType values.
	 */
	private final List<Object> events = new ArrayList<>();
	private StubServer server;
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		server = Wait.server();
		// The token is saved before any test builds an activity, so the requests the screens make
		// and the stub lookups by TOKEN refer to the same session.
		UserSession.getInstance(app).saveCredentials(TOKEN, "app1");
		// greenrobot EventBus finds the onEvent method by name, and its Object parameter makes
		// every posted event type match.
		EventBus.getDefault().register(this);
	}

	@After
	public void tearDown() {
		// The default bus outlives the test, so leaving this instance registered would keep it
		// collecting events from later tests.
		EventBus.getDefault().unregister(this);
		Wait.stop(server);
	}

	public void onEvent(Object event) {
		events.add(event);
	}

	@Test
	public void statusPicksStepAndTipLineHidesWhenEmpty() {
		assertTrue(step(main(null)) instanceof FragmentCIAuthentication);
		assertTrue(step(main("NEVER_APPLY")) instanceof FragmentCIAuthentication);
		assertTrue(step(main("APPLYED_2_7_DAY")) instanceof FragmentCIAuthCode);
		assertTrue(step(main("ACHIEVE_REPORT")) instanceof FragmentCIReport);
		CreditInfoMainActivity a = main("UPDATE_2_7_DAY");
		// For UPDATE_2_7_DAY only the status handed to the fragment is checked, not the fragment's
		// type.
		assertEquals("UPDATE_2_7_DAY", step(a).getAccountStatus());
		a.showTip("提示");
		assertEquals(View.VISIBLE, a.findViewById(R.id.credit_tip).getVisibility());
		a.showTip("");
		assertEquals(View.GONE, a.findViewById(R.id.credit_tip).getVisibility());
	}

	@Test
	public void rightAnswersThenAuthCodeOpenReportAndReapplyReturnsToQuestions() throws Exception {
		CreditInfoMainActivity a = main(null);
		ListView list = questions(a);
		// Questions and their options are numbered from 1: row i holds quesnum i+1 and options 1
		// to 4.
		for (int i = 0; i < 3; i++) {
			AuthenticationQuestionData q = (AuthenticationQuestionData) list.getAdapter().getItem(i);
			assertEquals(i + 1, q.getQuesnum());
			for (int k = 0; k < 4; k++) assertEquals(k + 1, q.getOptions().get(k).getNum());
		}
		// Submitting with nothing chosen only sets a tip; no request is awaited.
		click(a, R.id.submit_btn);
		assertEquals("题目未答完", tip(a));
		choose(list, 0, 3);
		// With only question 1 answered, submit scrolls the list to position 1, the first
		// unanswered question.
		click(a, R.id.submit_btn);
		assertEquals(1, shadowOf(list).getSmoothScrolledPosition());
		choose(list, 1, 2);
		// The answers 3, 2, 1 are the combination this test expects the stub to accept.
		choose(list, 2, 1);
		click(a, R.id.submit_btn);
		// Once the answers are accepted the step switches to the auth-code fragment and
		// ResultEvent.UPDATE_APPLYED is posted.
		until(() -> step(a) instanceof FragmentCIAuthCode);
		assertTrue(events.contains(ResultEvent.UPDATE_APPLYED));
		assertEquals("答案正确，身份验证码将以短信发送", tip(a));
		assertTrue(a.findViewById(R.id.submit_btn).isClickable());
		// An empty code is rejected locally with a tip; a wrong code ("x") needs a server round
		// trip, hence the until.
		click(a, R.id.submit_btn);
		assertEquals("请输入验证码", tip(a));
		EditText code = ((com.ralbemex.ui.CreditInfoEditView) a.findViewById(R.id.msg_authcode)).getEditText();
		code.setText("x");
		click(a, R.id.submit_btn);
		until(() -> "验证码错误".equals(tip(a)));
		// The stub issued this code for TOKEN when the answers were accepted.
		code.setText(server.reportCode(TOKEN));
		click(a, R.id.submit_btn);
		Intent report = nextStarted(a);
		assertEquals(CreditInfoReportActivity.class.getName(), report.getComponent().getClassName());
		// The report intent carries APPLYED_2_7_DAY even though the screen was opened with no
		// status, so the right answers moved the account into that state.
		assertEquals("APPLYED_2_7_DAY", report.getBundleExtra("data").getString("accountStatus"));
		assertTrue(events.contains(ActionType.LOGIN_HAVE_REPORT));
		// Reapply asks for confirmation first; the positive button returns to the question step,
		// and questions waits for its three rows again.
		click(a, R.id.reapply);
		dialogButton("请确定24小时内未收到短信或已收到验证失败的短信？", R.id.dialog_positive);
		until(() -> step(a) instanceof FragmentCIAuthentication);
		questions(a);
	}

	@Test
	public void wrongAnswersOfferToAskAgainOrGiveUp() {
		CreditInfoMainActivity a = main(null);
		ListView list = questions(a);
		answerWrong(a, list);
		assertEquals("答案错误", tip(a));
		// Without iskeep=1 the server would now answer code 2.
		server.setQuestionState("2", "");
		// The positive button reloads the questions; an answer of 0 on the first row shows the
		// earlier choice was cleared.
		dialogButton("答案错误，是否重新答题？", R.id.dialog_positive);
		until(() -> ((AuthenticationQuestionData) list.getAdapter().getItem(0)).getAnswer() == 0);
		answerWrong(a, list);
		// The negative button gives up and finishes the activity.
		dialogButton("答案错误，是否重新答题？", R.id.dialog_negative);
		assertTrue(a.isFinishing());
	}

	@Test
	public void questionRepliesExistingProductPhoneFailureAndOffline() {
		// State "2" makes the question request answer with the existing-product dialog; the
		// negative button is taken.
		server.setQuestionState("2", "");
		main(null);
		dialogButton("您的个人信用信息产品已存在。若继续申请查询，现有的个人信用信息产品将不再保留，是否继续？", R.id.dialog_negative);
		// State "3" shows the supplied phone number as the tip.
		server.setQuestionState("3", "13812345678");
		CreditInfoMainActivity a = main(null);
		until(() -> "13812345678".equals(tip(a)));
		server.setQuestionState("0", "");
		// Starting and then stopping a stub yields a base URL with nothing listening, so requests
		// to it fail.
		StubServer down = StubServer.start(0);
		down.stop();
		UserSession.getInstance(app).setBaseUrl(down.baseUrl());
		CreditInfoMainActivity b = main(null);
		until(() -> b.findViewById(R.id.opencardlist_nodata).getVisibility() == View.VISIBLE);
		assertEquals("请求失败", ((TextView) b.findViewById(R.id.nodata_hint)).getText().toString());
		UserSession.getInstance(app).setBaseUrl(server.baseUrl());
		// Once the base URL is restored, tapping the no-data view retries and loads the questions.
		click(b, R.id.opencardlist_nodata);
		questions(b);
		UserSession.getInstance(app).setBaseUrl(down.baseUrl());
		// With no active network the net-error view is shown and the no-data view stays hidden, so
		// being offline takes precedence over a failed request.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		CreditInfoMainActivity c = main(null);
		until(() -> c.findViewById(R.id.opencardlist_neterror).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, c.findViewById(R.id.opencardlist_nodata).getVisibility());
	}

	@Test
	public void emptyQuestionListShowsNoSubmit() {
		server.clearQuestions();
		CreditInfoMainActivity a = main(null);
		until(() -> a.findViewById(R.id.opencardlist_nodata).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.content).getVisibility());
	}

	@Test
	public void stepsSurviveRecreation() {
		// Recreation must keep the current step: the question step reloads its list, and the
		// auth-code step comes back as the same fragment type.
		ActivityController<CreditInfoMainActivity> c = Robolectric.buildActivity(CreditInfoMainActivity.class, intent(null)).setup();
		assertTrue(step(c.recreate().get()) instanceof FragmentCIAuthentication);
		questions(c.get());
		c = Robolectric.buildActivity(CreditInfoMainActivity.class, intent("APPLYED_2_7_DAY")).setup();
		assertTrue(step(c.recreate().get()) instanceof FragmentCIAuthCode);
	}

	@Test
	public void authCodeSubmitsOnlyIn2To7DaysAndUpdateLeadsToUpdatedReport() throws Exception {
		// The activity only hosts a hand-built FragmentCIAuthCode with status ACHIEVE_REPORT,
		// where submit is not clickable and the reapply block is hidden.
		CreditInfoMainActivity other = main("ACHIEVE_REPORT");
		Bundle args = new Bundle();
		args.putString("accountStatus", "ACHIEVE_REPORT");
		FragmentCIAuthCode f = new FragmentCIAuthCode(0);
		f.setArguments(args);
		other.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, f).commitNow();
		assertFalse(f.getView().findViewById(R.id.submit_btn).isClickable());
		assertEquals(View.GONE, f.getView().findViewById(R.id.reapply_view).getVisibility());
		// The right answers are posted straight to the stub so that it issues a report code for
		// TOKEN without going through the question UI.
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/credit/submitAnswers.go").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("accessToken=" + TOKEN + "&options=" + server.rightAnswers()).getBytes("UTF-8"));
		}
		// HttpURLConnection sends the request when the response is read, so this line both
		// performs the post and waits for it.
		c.getInputStream().close();
		CreditInfoMainActivity a = main("UPDATE_2_7_DAY");
		((com.ralbemex.ui.CreditInfoEditView) a.findViewById(R.id.msg_authcode)).getEditText().setText(server.reportCode(TOKEN));
		click(a, R.id.submit_btn);
		// In the update state a correct code opens the report with UPDATE_2_7_DAY and posts
		// ResultEvent.UPDATE_ACHIEVED.
		assertEquals("UPDATE_2_7_DAY", nextStarted(a).getBundleExtra("data").getString("accountStatus"));
		assertTrue(events.contains(ResultEvent.UPDATE_ACHIEVED));
	}

	@Test
	public void reportShowsGivenDataOrFetchesAccountFromServer() {
		LoanRecord loan = new LoanRecord(app);
		loan.setAccountNum(5);
		loan.setCloseNum(4);
		loan.setAssuranceNum(3);
		loan.setOverdueNum(2);
		loan.setSeriousOverdueNum(1);
		QueryRecord query = new QueryRecord(app);
		query.setOrganizationNum(7);
		query.setPersonalNum(8);
		CreditInfoAccountData data = new CreditInfoAccountData();
		data.setLoanRecord(loan);
		data.setQueryRecord(query);
		Bundle b = new Bundle();
		b.putSerializable("accountData", data);
		CreditInfoReportActivity r = report(b);
		// Overdue and serious-overdue counts are drawn in the highlight colour, which rows marks
		// with "!".
		assertEquals("账户数5 未销户4 担保数3 逾期数2! 严重逾期1! ", rows(r, R.id.loan_record_list));
		assertEquals("机构查询7 个人查询8 ", rows(r, R.id.query_record_list));
		assertEquals(app.getString(R.string.detail_loan_1) + "\n" + app.getString(R.string.detail_loan_2), text(r, R.id.loan_detail));
		assertEquals(app.getString(R.string.detail_query_1) + "\n" + app.getString(R.string.detail_query_2), text(r, R.id.query_detail));
		assertEquals("信用报告", text(r, R.id.header_title));
		// The seven counts feed, in order, accounts, open, assurance, overdue, serious overdue,
		// organisation queries and personal queries, as the assertions below show.
		server.setReport("777", 9, 8, 7, 6, 5, 4, 3);
		Bundle id = new Bundle();
		id.putString("accountId", "777");
		CreditInfoReportActivity s = report(id);
		// The query rows are filled only after the fetch returns, so the test waits on them before
		// reading the loan rows.
		until(() -> rows(s, R.id.query_record_list).equals("机构查询4 个人查询3 "));
		assertEquals("账户数9 未销户8 担保数7 逾期数6! 严重逾期5! ", rows(s, R.id.loan_record_list));
		id.putString("accountId", "404");
		report(id);
		until(() -> "报告不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * A null status sends no "data" extra; any other status is sent with the fixed accountId
	 * "10001".
	 */
	private Intent intent(String status) {
		Intent intent = new Intent(app, CreditInfoMainActivity.class);
		if (status != null) {
			Bundle data = new Bundle();
			data.putString("accountStatus", status);
			data.putString("accountId", "10001");
			intent.putExtra("data", data);
		}
		return intent;
	}

	private CreditInfoMainActivity main(String status) {
		// setup() drives the activity to resumed; idling then runs posted main-thread work such as
		// fragment commits before the caller asserts.
		CreditInfoMainActivity a = Robolectric.buildActivity(CreditInfoMainActivity.class, intent(status)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private CreditInfoReportActivity report(Bundle data) {
		Intent intent = new Intent(app, CreditInfoReportActivity.class).putExtra("data", data);
		CreditInfoReportActivity r = Robolectric.buildActivity(CreditInfoReportActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return r;
	}

	private static CIBaseFragment step(CreditInfoMainActivity a) {
		// Pending fragment transactions are run first, so the lookup sees the current step.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
		return (CIBaseFragment) f;
	}

	private ListView questions(CreditInfoMainActivity a) {
		// Waits until the content is visible and all three question rows are laid out, since the
		// list fills only after the stub replies.
		until(() -> a.findViewById(R.id.content) != null && a.findViewById(R.id.content).getVisibility() == View.VISIBLE
				&& ((ListView) a.findViewById(R.id.question_list)).getChildCount() == 3);
		return (ListView) a.findViewById(R.id.question_list);
	}

	private void answerWrong(CreditInfoMainActivity a, ListView list) {
		until(() -> list.getChildCount() == 3);
		// Option 4 on every question is a set of answers the tests expect the stub to reject; the
		// method then waits for the resulting dialog.
		for (int i = 0; i < 3; i++) choose(list, i, 4);
		click(a, R.id.submit_btn);
		until(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog2 && ShadowDialog.getLatestDialog().isShowing());
	}

	private static void choose(ListView list, int question, int num) {
		// Each option view's id is its option number, so num 1 to 4 is found directly inside
		// question_options.
		list.getChildAt(question).findViewById(R.id.question_options).findViewById(num).performClick();
	}

	private void dialogButton(String message, int button) {
		until(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog2 && ShadowDialog.getLatestDialog().isShowing());
		// The message is checked before clicking, so a test cannot press a button on the wrong
		// dialog.
		assertEquals(message, text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)));
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(CreditInfoMainActivity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String tip(CreditInfoMainActivity a) {
		return text(a, R.id.credit_tip);
	}

	private static String text(android.app.Activity a, int id) {
		return text(a.findViewById(id));
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/**
	 * Builds one "name count" entry per child, adding "!" when the count's colour equals
	 * credit_highlight; for example overdue 2 highlighted gives "逾期数2! ".
	 */
	private String rows(android.app.Activity a, int listId) {
		ViewGroup list = (ViewGroup) a.findViewById(listId);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView count = (TextView) list.getChildAt(i).findViewById(R.id.record_count);
			boolean marked = count.getCurrentTextColor() == app.getResources().getColor(R.color.credit_highlight);
			sb.append(text(list.getChildAt(i).findViewById(R.id.record_name))).append(count.getText()).append(marked ? "! " : " ");
		}
		return sb.toString();
	}

	private Intent nextStarted(CreditInfoMainActivity a) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the first non-null result is
		// kept in next[0] and the condition stops polling once it is set.
		until(() -> next[0] != null || (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

}
