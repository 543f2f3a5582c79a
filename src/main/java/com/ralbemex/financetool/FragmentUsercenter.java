/*
 * Serves as a tab page made of four entries. onCreateView hides the back button, titles the header
 * and registers this fragment as the click listener for each entry. onClick maps the clicked view
 * id to an activity to start. Register and reset-password both open PhoneNumberActivity and differ
 * only in the KEY_PROCEDURE extra.
 */
package com.ralbemex.financetool;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gongju.dkjsq.R;

/**
 * Tab 个人中心: starts the account screens (register, reset password, profile, about).
 */
public class FragmentUsercenter extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_usercenter, container, false);
		// Hidden because this page is a tab, which has no screen to go back to.
		view.findViewById(R.id.header_back).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.header_title)).setText("个人中心");
		view.findViewById(R.id.usercenter_register).setOnClickListener(this);
		view.findViewById(R.id.usercenter_reset_password).setOnClickListener(this);
		view.findViewById(R.id.usercenter_profile).setOnClickListener(this);
		view.findViewById(R.id.usercenter_about).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Ids other than the four registered ones fall through and start nothing.
		switch (v.getId()) {
		case R.id.usercenter_register:
			// KEY_PROCEDURE 1 here and 2 below is the only thing that tells PhoneNumberActivity
			// which action was chosen.
			startActivity(new Intent(getActivity(), PhoneNumberActivity.class).putExtra("KEY_PROCEDURE", 1));
			break;
		case R.id.usercenter_reset_password:
			startActivity(new Intent(getActivity(), PhoneNumberActivity.class).putExtra("KEY_PROCEDURE", 2));
			break;
		case R.id.usercenter_profile:
			startActivity(new Intent(getActivity(), ProfileActivity.class));
			break;
		case R.id.usercenter_about:
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
		}
	}
}
