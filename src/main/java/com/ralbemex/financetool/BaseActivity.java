/*
 * Base for the app's activities. It keeps a static list of live activity instances and counts
 * resumed activities for a foreground check. It forwards resume and pause to AVAnalytics and
 * applies queued transition animations. onCreate appends the activity to the list, takes the
 * animations queued through setNextPendingTransition, and then clears the queue. onDestroy removes
 * the activity, and when the list becomes empty quitApp is called unless clearTask cleared
 * quitOnEmpty. The clear methods only call finish; each finished activity leaves the list in its
 * own onDestroy. Toast and progress-dialog helpers serve subclasses.
 */
package com.ralbemex.financetool;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.ralbemex.util.AppUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class BaseActivity extends FragmentActivity {
	/**
	 * Kept oldest first, and the last element is taken as the top activity; an activity added
	 * again moves to the end.
	 */
	private static LinkedList<Activity> activityStack = new LinkedList<Activity>();
	// app前后台状态
	private static int liveActivityCount = 0;
	/**
	 * When false, the next time the list becomes empty quitApp is skipped once and the flag is set
	 * back to true.
	 */
	private static boolean quitOnEmpty=true;
	private boolean stopped = false;
	protected ProgressDialog progressDialog;
	private static boolean firstIn;
	private long lastActionTime = 0;
	// 用于存放下一个activity的enter, exit动画，适用于startActivity和finish
	private static int nextEnterAnim, nextExitAnim, nextFinishEnterAnim,
			nextFinishExitAnim;
	/**
	 * These are per-instance copies of the queued animations: the attach pair is used once when
	 * the window attaches, and the finish pair once in finish.
	 */
	private int attachEnterAnim, attachExitAnim, finishEnterAnim,
			finishExitAnim;
	
	@Override
	protected void onResume() {
		super.onResume();
		AVAnalytics.onResume(this);
		liveActivityCount++;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		stopped = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
		liveActivityCount--;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopped = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addToTask(this);
		// A pair is copied only if at least one of its two ids is nonzero, so a queue holding
		// zeros leaves these fields at zero.
		if (nextEnterAnim != 0 || nextExitAnim != 0) {
			attachEnterAnim = nextEnterAnim;
			attachExitAnim = nextExitAnim;
		}
		if (nextFinishEnterAnim != 0 || nextFinishExitAnim != 0) {
			finishEnterAnim = nextFinishEnterAnim;
			finishExitAnim = nextFinishExitAnim;
		}
		// Clearing the queue here keeps the same animations from being applied to later
		// activities.
		setNextPendingTransition(0, 0, 0, 0);
	}

	@Override
	protected void onDestroy() {
		removeFromTask(this);
		super.onDestroy();
	}

	/**
	 * 获取栈顶activity
	 */
	public static Activity getTopActivity() {
		// LinkedList.getLast throws NoSuchElementException when the list is empty.
		return activityStack.getLast();
	}

	// activity的任务栈管理
	// 添加一个Activity到任务栈
	public synchronized static void addToTask(Activity activity) {
		// Removing first keeps each activity in the list only once and moves one that is added
		// again to the top.
		activityStack.remove(activity);
		activityStack.add(activity);
	}

	// 获取任务中Activity的个数
	public static int getTaskActivities() {
		return activityStack.size();
	}

	public boolean hasActivity(String className) {
		for (Activity activity : activityStack) {
			if (activity.getClass().getName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	// 从任务栈移除一个Activity
	public synchronized static void removeFromTask(Activity activity) {
		activityStack.remove(activity);
		if (activityStack.isEmpty()) {
			// clearTask sets this flag to false, so the emptying it causes skips quitApp and
			// restores the flag for later.
			if(quitOnEmpty){
				quitApp(activity.getApplicationContext());
			}else{
				quitOnEmpty=true;
			}
		}
	}

	/**
	 * 除主页面外，同时关闭其他任意页面
	 */
	public synchronized static void clearTaskExceptMain() {
		ListIterator<Activity> listIterator = activityStack.listIterator();
		Activity activity;
		while (listIterator.hasNext()) {
			activity = listIterator.next();
			// MainActivity instances are skipped; finished activities stay listed until their
			// onDestroy removes them, not inside this loop.
			if (activity instanceof MainActivity) {
				continue;
			}
			activity.finish();
		}
	}

	/**
	 * 清除其他所有的activity,包括主页面
	 */
	public synchronized static void clearTask() {
		// The flag is cleared only when there is something to finish, so an empty list does not
		// leave it false.
		if(!activityStack.isEmpty()){
			quitOnEmpty=false;
		}
		for (Activity activity : activityStack) {
			activity.finish();
		}
	}

	/**
	 * 除exceptActivity,同时关闭其他任意页面
	 */
	public synchronized static void clearTaskExcept(Activity exceptActivity) {
		ListIterator<Activity> listIterator = activityStack.listIterator();
		Activity activity;
		while (listIterator.hasNext()) {
			activity = listIterator.next();
			if (activity != exceptActivity) {
				activity.finish();
			}
		}
	}

	public static void quitApp(Context context) {
	}

	// 判断app是否位于前台
	public static boolean isAppInForeground() {
		return liveActivityCount > 0;
	}

	public static boolean isFirstIn() {
		return firstIn;
	}

	public static void setFirstIn(boolean firstIn) {
		BaseActivity.firstIn = firstIn;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A long press of the menu key is consumed here; every other key goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/***
	 * Activity切换动画
	 * 
	 * @param nextEnterAnim
	 *            进入的activity的enter动画
	 * @param nextExitAnim
	 *            进入的activity的exit动画
	 * @param nextFinishEnterAnim
	 *            退出的activity的enter动画
	 * @param nextFinishExitAnim
	 *            退出的activity的exit动画
	 */
	public static void setNextPendingTransition(int nextEnterAnim,
			int nextExitAnim, int nextFinishEnterAnim, int nextFinishExitAnim) {
		BaseActivity.nextEnterAnim = nextEnterAnim;
		BaseActivity.nextExitAnim = nextExitAnim;
		BaseActivity.nextFinishEnterAnim = nextFinishEnterAnim;
		BaseActivity.nextFinishExitAnim = nextFinishExitAnim;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Runs once: the ids are zeroed after use, so a later attach does not replay the
		// animation.
		if (attachEnterAnim != 0 || attachExitAnim != 0) {
			overridePendingTransition(attachEnterAnim, attachExitAnim);
			attachEnterAnim = 0;
			attachExitAnim = 0;
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (finishEnterAnim != 0 || finishExitAnim != 0) {
			// The finish pair is applied right after super.finish and then zeroed, so it is used
			// at most once.
			overridePendingTransition(finishEnterAnim, finishExitAnim);
			finishEnterAnim = 0;
			finishExitAnim = 0;
		}
	}

	public void exit() {
		// Finishes every listed activity by index without clearing quitOnEmpty, so after all of
		// them are destroyed quitApp is called.
		for (int i = 0; i < activityStack.size(); i++) {
			activityStack.get(i).finish();
		}
	}

	public static void addLiveActivityNum() {
		liveActivityCount++;
	}

	public static void decLiveActivityNum() {
		liveActivityCount--;
	}

	public boolean isStop() {
		return stopped;
	}

	// 吐司弹窗
	protected void showToast(String text) {
		if (!TextUtils.isEmpty(text)) {
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		}
	}

	protected void showToastById(int resId) {
		// Resource ids of zero or below are ignored.
		if (resId > 0) {
			Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
		}
	}

	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// getRunningAppProcesses can return null, and that case counts as not in the foreground.
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	protected void showProgress() {
		// The first call only creates the dialog through AppUtils.createProgressDialog and calls
		// no show here; later calls show the stored dialog.
		if (progressDialog == null) {
			progressDialog = AppUtils.createProgressDialog(this);
		} else {
			progressDialog.show();
		}
	}

	protected void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
