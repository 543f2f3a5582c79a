/*
 * Shows car-loan results for one HouseLoanData read from the intent, as two lists of six
 * label/value rows: equal payment and equal principal. Both row lists are built in onCreate before
 * the views are set up. The switch title then swaps the ListView between the two adapters and
 * records the choice in selectedTab. Amounts have two decimals: the down payment and loan amount
 * are shown in 万, and the payments and totals in 元.
 */
package com.ralbemex.financetool;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.gongju.dkjsq.R;
import com.ralbemex.data.HouseLoanData;
import com.ralbemex.ui.CaiyiSwitchTitle;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarLoanResultActivity extends BaseActivity implements View.OnClickListener{

	private CaiyiSwitchTitle switchTitle;
	private ListView resultList;
	private SimpleAdapter equalPrincipalAdapter,equalPaymentAdapter;
	private HouseLoanData loanData;
	private int selectedTab=0;
	private DecimalFormat decimalFormat=new DecimalFormat("#0.00");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carloanresult);
		// loanData must not be null, because both builders below read it straight away.
		loanData=getIntent().getParcelableExtra("CARLOAN_DATA");
		// In each row, ITEM_NAME fills the title view and MONTH_PAY fills the value view.
		equalPaymentAdapter=new SimpleAdapter(this, buildEqualPaymentItems(), R.layout.carloan_result_item, new String[]{"ITEM_NAME","MONTH_PAY"}, new int[]{R.id.carloan_result_item_title,R.id.carloan_result_item_current});
		equalPrincipalAdapter=new SimpleAdapter(this, buildEqualPrincipalItems(), R.layout.carloan_result_item, new String[]{"ITEM_NAME","MONTH_PAY"}, new int[]{R.id.carloan_result_item_title,R.id.carloan_result_item_current});
		initViews();
	}
	
	private void initViews(){
		findViewById(R.id.header_back).setOnClickListener(this);
		((TextView)findViewById(R.id.header_title)).setText("计算结果");
		
		switchTitle=(CaiyiSwitchTitle) findViewById(R.id.carloanresult_tab);
		String[] tabs=new String[]{"等额本息","等额本金"};
		switchTitle.setTitles(Arrays.asList(tabs), new CaiyiSwitchTitle.OnTitleSwitchListener() {
			
			@Override
			public void onTitleSwitch(int position) {
				selectedTab=position;
				switch(position){
				case 0:
					resultList.setAdapter(equalPaymentAdapter);
					break;
				case 1:
					resultList.setAdapter(equalPrincipalAdapter);
					break;
				}
			}
		});
		resultList=(ListView) findViewById(R.id.carloanresult_result);
		// Tab 0, equal payment, is shown first, matching the starting value of selectedTab.
		resultList.setAdapter(equalPaymentAdapter);
	}
	
	private List<Map<String, Object>> buildEqualPaymentItems() {
		String[] itemNames={"首付","月供","总利息","本息合计","贷款金额","贷款期限"};
		String[] itemlastResults={"","","","","",""};
		double totalBenxi=0,monthPay=0,totalLixi=0;
		// Results are computed only when the loan value and rate are both positive; otherwise the
		// payment, interest and total stay 0, which also avoids 0/0 in the formula when the rate
		// is 0.
		if(loanData.getSDVlaue()>0&&loanData.getSDLilv()>0){
			// Annuity payment M = P·r·(1+r)^n / ((1+r)^n − 1), with P the loan value, r the rate
			// used per period and n the stage count. For example, P = 100000, r = 0.005 and n = 12
			// give (1.005)^12 ≈ 1.06168, so M ≈ 530.84 / 0.06168 ≈ 8606.64.
			monthPay=loanData.getSDVlaue()*loanData.getSDLilv()*Math.pow(1+loanData.getSDLilv(), loanData.getStage())/(Math.pow(1+loanData.getSDLilv(), loanData.getStage())-1);
			// Total interest is n·M − P; in the example that is 12·8606.64 − 100000 ≈ 3279.68.
			totalLixi=loanData.getStage()*monthPay-loanData.getSDVlaue();
			totalBenxi=loanData.getSDVlaue()+totalLixi;
		}
		List<Map<String, Object>> itemsData=new ArrayList<Map<String, Object>>();
		for(int i=0;i<itemNames.length;i++){
			Map<String, Object> item=new HashMap<String, Object>();
			item.put("ITEM_NAME", itemNames[i]);
			item.put("LAST_RESULT", itemlastResults[i]);
			switch(i){
			case 0:
				item.put("MONTH_PAY", decimalFormat.format(loanData.getPrePay()/10000.0)+"万");
				break;
			case 1:
				item.put("MONTH_PAY", decimalFormat.format(monthPay)+"元");
				break;
			case 2:
				item.put("MONTH_PAY", decimalFormat.format(totalLixi)+"元");
				break;
			case 3:
				item.put("MONTH_PAY", decimalFormat.format(totalBenxi)+"元");
				break;
			case 4:
				// The loan amount shown adds getGJJValue to getSDVlaue and is expressed in 万.
				item.put("MONTH_PAY", decimalFormat.format((loanData.getGJJValue()+loanData.getSDVlaue())/10000.0)+"万");
				break;
			case 5:
				// The term is shown as the number of periods.
				item.put("MONTH_PAY", loanData.getStage()+"期");
				break;
			}
			itemsData.add(item);
		}
		return itemsData;
	}

	

	private List<Map<String, Object>> buildEqualPrincipalItems() {
		String[] itemNames={"首付","月供","总利息","本息合计","贷款金额","贷款期限"};
		String[] itemlastResults={"","","","","",""};
		double totalBenxi=0,monthPay=0,totalLixi=0,monthInc=0;
		// This uses the same guard as the equal-payment case. Inside, it computes the principal
		// share P/n, the first interest P·r, the first payment and the per-period decrease
		// (P/n)·r. For example, P = 120000, r = 0.005 and n = 12 give 10000 principal, 600
		// interest and a first payment of 10600, falling by 50 each period.
		if(loanData.getSDVlaue()>0&&loanData.getSDLilv()>0){
			// 每月偿还本金数
			double meibenjinshu = loanData.getSDVlaue() / loanData.getStage();
			// 首月应还利息数
			double shoulixishu = loanData.getSDVlaue() * loanData.getSDLilv();
			// 首次要还的数额
			monthPay = meibenjinshu + shoulixishu;
			// 等额本金计算公式
			totalBenxi = loanData.getStage() * (loanData.getSDVlaue() * loanData.getSDLilv() - loanData.getSDLilv() * (loanData.getSDVlaue() / loanData.getStage()) * (loanData.getStage() - 1) / 2 + loanData.getSDVlaue() / loanData.getStage());
			// The total above simplifies to P + P·r·(n+1)/2; in the example that is 120000 +
			// 600·6.5 = 123900, so the interest is 3900.
			totalLixi=totalBenxi-loanData.getSDVlaue();
			// 每月递减数值
			monthInc = meibenjinshu * loanData.getSDLilv();
		}
		List<Map<String, Object>> itemsData=new ArrayList<Map<String, Object>>();
		for(int i=0;i<itemNames.length;i++){
			Map<String, Object> item=new HashMap<String, Object>();
			item.put("ITEM_NAME", itemNames[i]);
			item.put("LAST_RESULT", itemlastResults[i]);
			switch(i){
			case 0:
				item.put("MONTH_PAY", decimalFormat.format(loanData.getPrePay()/10000.0)+"万");
				break;
			case 1:
				// This row holds both the first payment and the amount by which each later payment
				// drops.
				item.put("MONTH_PAY", decimalFormat.format(monthPay)+"元, 每月递减"+decimalFormat.format(monthInc)+"元");
				break;
			case 2:
				item.put("MONTH_PAY", decimalFormat.format(totalLixi)+"元");
				break;
			case 3:
				item.put("MONTH_PAY", decimalFormat.format(totalBenxi)+"元");
				break;
			case 4:
				item.put("MONTH_PAY", decimalFormat.format((loanData.getGJJValue()+loanData.getSDVlaue())/10000.0)+"万");
				break;
			case 5:
				item.put("MONTH_PAY", loanData.getStage()+"期");
				break;
			}
			itemsData.add(item);
		}
		return itemsData;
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
