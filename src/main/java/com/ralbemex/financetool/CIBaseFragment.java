/*
 * Base fragment that reads an optional "accountStatus" argument in onCreate and holds a
 * CreditInfoMainActivity.FragmentObserver. When the fragment is destroyed and an observer is set,
 * it sends the observer an empty status.
 */
package com.ralbemex.financetool;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;

@SuppressLint("ValidFragment")
public class CIBaseFragment extends Fragment {

	public String accountStatus = "";
	private CreditInfoMainActivity.FragmentObserver observer;
	
	private int tabIndex;

	public CIBaseFragment(){
		
	}
	
	public void setObserver(CreditInfoMainActivity.FragmentObserver observer) {
		this.observer = observer;
	}
	
	public CIBaseFragment(int index){
		tabIndex = index;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// If the bundle lacks the key, getString returns null, which replaces the empty
			// default.
			accountStatus = bundle.getString("accountStatus");
		}
	}

	/**
	 * When no observer is set, the stack trace of a locally built exception is printed and null is
	 * returned.
	 */
	public CreditInfoMainActivity.FragmentObserver getObserver() {
		if (observer == null) {
			try {
				throw new Exception("mObserver must be not null!");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		return observer;
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (observer != null) {
			getObserver().notifyStatus("");
		}
	}

	public String getAccountStatus() {
		return this.accountStatus;
	}
}
