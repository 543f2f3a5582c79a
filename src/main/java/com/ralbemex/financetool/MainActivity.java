/*
 * Runs the main screen's bottom tab bar. onCreate builds one tab per key from its RalbemexMap
 * config (title and icon) and selects tab 0. selectTab adds each tab's fragment the first time
 * that tab is chosen. After that, switching tabs only shows or hides the existing fragments.
 * currentTab and the fragment tags are the shared state that keep switching idempotent.
 */
package com.ralbemex.financetool;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gongju.dkjsq.R;
import com.ralbemex.data.MainConfigData;
import com.ralbemex.data.RalbemexMap;

/**
 * 主页面：底部四个标签，每个标签的页面只添加一次，切换时显示选中的页面并隐藏其他页面。
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Each key names a RalbemexMap config that supplies the tab's title, icon and fragment class;
	 * the array order is the order of the tabs on screen.
	 */
	private static final String[] TAB_KEYS = {"main002", "main007", "main005", "main003"};
	private TextView[] tabViews = new TextView[TAB_KEYS.length];
	/**
	 * Starts at -1 so that the first selectTab(0) is not skipped. After recreation it is -1 again,
	 * so restored fragments are re-shown or hidden to match tab 0.
	 */
	private int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		LinearLayout tabBar = (LinearLayout) findViewById(R.id.main_tabbar);
		for (int i = 0; i < TAB_KEYS.length; i++) {
			MainConfigData config = RalbemexMap.getMainConfigDataByKey(TAB_KEYS[i]);
			TextView tab = new TextView(this);
			tab.setText(config.getTitle());
			tab.setGravity(Gravity.CENTER);
			tab.setCompoundDrawablesWithIntrinsicBounds(0, config.getIconRes(), 0, 0);
			// The tab index is stored as the tag and read back in onClick.
			tab.setTag(i);
			tab.setOnClickListener(this);
			// A width of 0 with weight 1 makes the four tabs share the bar equally.
			tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			tabViews[i] = tab;
		}
		selectTab(0);
	}

	@Override
	public void onClick(View v) {
		selectTab((Integer) v.getTag());
	}

	private void selectTab(int index) {
		// Tapping the tab that is already selected does nothing.
		if (index == currentTab) {
			return;
		}
		currentTab = index;
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		for (int i = 0; i < TAB_KEYS.length; i++) {
			tabViews[i].setSelected(i == index);
			// The tag is the tab key, so a fragment restored after recreation is reused, not added again.
			Fragment fragment = manager.findFragmentByTag(TAB_KEYS[i]);
			if (i == index) {
				if (fragment == null) {
					// The fragment is created from its class name with no arguments.
					fragment = Fragment.instantiate(this, RalbemexMap.getMainConfigDataByKey(TAB_KEYS[i]).getFclass().getName());
					transaction.add(R.id.main_container, fragment, TAB_KEYS[i]);
				} else {
					transaction.show(fragment);
				}
			} else if (fragment != null) {
				transaction.hide(fragment);
			}
		}
		// A tab switch made after state has been saved is committed without an exception, but it
		// may be lost if the activity is restored.
		transaction.commitAllowingStateLoss();
	}
}
