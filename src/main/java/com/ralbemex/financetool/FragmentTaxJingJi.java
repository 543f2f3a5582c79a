/*
 * Only inflates its layout; it reads no arguments and keeps no state, so every value shown is
 * fixed in the layout.
 */
package com.ralbemex.financetool;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gongju.dkjsq.R;

/**
 * The tax and fee rates of an economy home (经济适用房), a static table.
 */
public class FragmentTaxJingJi extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tax_jingji, container, false);
	}
}
