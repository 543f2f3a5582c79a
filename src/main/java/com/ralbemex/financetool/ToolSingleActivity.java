/*
 * Hosts exactly one tool. The fragment class comes from RalbemexMap.getToolInf for the
 * "TOOLID_KEY" extra and is added to the single container.
 */
package com.ralbemex.financetool;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.gongju.dkjsq.R;
import com.ralbemex.data.RalbemexMap;

/**
 * Shows one tool: the fragment of the tool whose id arrives as the TOOLID_KEY extra.
 */
public class ToolSingleActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tool_single);
		// Only a fresh start adds the fragment, because after recreation the fragment manager
		// restores the existing one and adding again would stack a second copy.
		if (savedInstanceState == null) {
			String toolId = getIntent().getStringExtra("TOOLID_KEY");
			Fragment fragment = Fragment.instantiate(this, RalbemexMap.getToolInf(toolId).getFclass().getName());
			getSupportFragmentManager().beginTransaction()
					.add(R.id.tool_single_container, fragment).commit();
		}
	}
}
