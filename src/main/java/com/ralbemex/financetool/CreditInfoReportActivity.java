/*
 * Shows a credit report screen by reading an account's status, id and data from the intent's
 * "data" bundle. These are handed, with an inActivity flag set to true, to a FragmentCIReport that
 * replaces whatever is in fragment_content.
 */
package com.ralbemex.financetool;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.gongju.dkjsq.R;
import com.ralbemex.data.CreditInfoAccountData;

public class CreditInfoReportActivity extends BaseActivity {
    private String accountId;
    private String accountStatus;
    private CreditInfoAccountData accountData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_info_report);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("data");
        // Without a "data" bundle all three fields stay null, and the fragment is still shown with
        // null arguments.
        if(bundle != null){
            accountStatus = bundle.getString("accountStatus");
            accountId = bundle.getString("accountId");
            accountData = (CreditInfoAccountData) bundle.getSerializable("accountData");
        }
        showReportFragment();
    }

    private void showReportFragment(){
        FragmentCIReport reportFragment = new FragmentCIReport();
        Bundle bundle = new Bundle();
        bundle.putString("accountId", accountId);
        bundle.putString("accountStatus", accountStatus);
        bundle.putSerializable("accountData", accountData);
        // Tells the fragment it is hosted by this activity rather than another container.
        bundle.putBoolean("inActivity", true);
        reportFragment.setArguments(bundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_content, reportFragment);
        fragmentTransaction.commit();
    }
}
