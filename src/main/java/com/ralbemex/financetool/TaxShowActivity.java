/*
 * Shows the rate screen as two swipeable pages, one fragment per tab. initViews builds the
 * fragment list, attaches a ViewPager adapter backed by that list, and links the CaiyiSwitchTitle
 * tab strip to the pager with the tab names. The header back button closes the screen.
 */
package com.ralbemex.financetool;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.gongju.dkjsq.R;
import com.ralbemex.ui.CaiyiSwitchTitle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TaxShowActivity extends BaseActivity implements View.OnClickListener, CaiyiSwitchTitle.PagerTabListener {
    private ViewPager viewPager;
    private CaiyiSwitchTitle switchTitle;

    private List<Fragment> fragments;

    /**
     * The names pair with the fragments by index: the first name labels FragmentTaxComm and the
     * second labels FragmentTaxJingJi. Keep both in the same order.
     */
    private final String[] tabNames = new String[] { "家庭住房", "经济适用房" };

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_show_tax);
        initViews();
    }

    private void initViews() {
        switchTitle = (CaiyiSwitchTitle) findViewById(R.id.tax_show_tab);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        // The fragment list has to be filled before setAdapter, because the adapter reads it
        // directly for getItem and getCount.
        fragments = new ArrayList<>();
        FragmentTaxComm fragmentTaxComm = new FragmentTaxComm();
        FragmentTaxJingJi fragmentTaxJingJi = new FragmentTaxJingJi();
        fragments.add(fragmentTaxComm);
        fragments.add(fragmentTaxJingJi);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        switchTitle.setupWithPager(viewPager, Arrays.asList(tabNames), this);

        findViewById(R.id.header_back).setOnClickListener(this);
        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText("费率");
    }

    /**
     * Inner class that reads the enclosing activity's fragments list directly. Page count and page
     * contents therefore follow that list.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    public void onPageChanged(int tabId) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
        }
    }
}
