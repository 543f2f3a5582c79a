/*
 * Shows a car-purchase result on two pager pages, a tax page and an insurance-fee page, under a
 * switch title bound to the pager. onCreate reads totalPrice, importExport, seatCount and
 * engineCapacity from the intent. initViews then puts them into one Bundle that is given to both
 * fragments. The pager adapter serves the fragments from a list filled in a fixed order.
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

public class CarTaxResultActivity extends BaseActivity implements
		View.OnClickListener, CaiyiSwitchTitle.PagerTabListener {

	private CaiyiSwitchTitle switchTitle;
	private ViewPager pager;
	private List<Fragment> fragments;
	private float totalPrice;
	private String importExport;
	private String seatCount;
	private String engineCapacity;
	private final String[] tabTitles = { "购车税", "保险费" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_tax_result);
		// A missing totalPrice defaults to 0; a missing string extra comes back null and is put
		// into the arguments as null.
		totalPrice = getIntent().getFloatExtra("totalPrice", 0);
		importExport = getIntent().getStringExtra("jinchukou");
		seatCount = getIntent().getStringExtra("seating");
		engineCapacity = getIntent().getStringExtra("engineCapacity");
		initViews();
	}

	private void initViews() {
		findViewById(R.id.header_back).setOnClickListener(this);
		((TextView) findViewById(R.id.header_title)).setText(getResources()
				.getString(R.string.car_tax_title));

		switchTitle = (CaiyiSwitchTitle) findViewById(R.id.caiyi_result);
		pager = (ViewPager) findViewById(R.id.pager);
		fragments = new ArrayList<Fragment>();
		FragmentCarTaxResult taxResultFragment = new FragmentCarTaxResult();
		Bundle bundle=new Bundle();
		bundle.putFloat("totalPrice", totalPrice);
		bundle.putString("engineCapacity", engineCapacity);
		bundle.putString("seating", seatCount);
		bundle.putString("jinchukou", importExport);
		// Both fragments are given this same Bundle, so they receive the same four values under
		// the same keys.
		taxResultFragment.setArguments(bundle);
		
		FragmentCarInsuranceFee carInsuranceFeeFragment = new FragmentCarInsuranceFee();
		carInsuranceFeeFragment.setArguments(bundle);

		// List order fixes the page order: the tax page is at position 0 and the insurance-fee
		// page at 1, matching tabTitles.
		fragments.add(taxResultFragment);
		fragments.add(carInsuranceFeeFragment);

		pager.setAdapter(new TaxResultPagerAdapter(getSupportFragmentManager()));
		switchTitle.setupWithPager(pager, Arrays.asList(tabTitles), this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		}
	}

	@Override
	public void onPageChanged(int index) {
		
	}

	class TaxResultPagerAdapter extends FragmentPagerAdapter {

		public TaxResultPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// getItem returns the fragments built in initViews rather than creating new ones, and
			// getCount is the list size, 2.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}
}
