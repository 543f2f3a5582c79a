/*
 * Shows a plain about screen: the header back button closes it, and at creation a label is filled
 * with the app's version name.
 */
package com.ralbemex.financetool;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gongju.dkjsq.R;
import com.ralbemex.util.AppUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener{

	private TextView versionText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		findViewById(R.id.header_back).setOnClickListener(this);
		((TextView) findViewById(R.id.header_title)).setText("关于我们");
		versionText=(TextView) findViewById(R.id.about_versioname);
		// The label shows the "版本 : V" prefix followed by whatever AppUtils.getVersionName returns
		// for this context.
		versionText.setText("版本 : V"+AppUtils.getVersionName(this));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.header_back:
			finish();
			break;
		}
	}	
}
