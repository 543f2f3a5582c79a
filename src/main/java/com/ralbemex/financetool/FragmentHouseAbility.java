/*
 * Estimates the house price a buyer can afford from cash on hand (in units of 10,000), monthly
 * income, an affordable monthly repayment, a floor area, and a loan term of 1–30 years chosen in a
 * picker. Each text field has an InputWatcher that wipes a lone "0" or ".", shows a warning dialog
 * for some values and otherwise calls calculate(). Choosing a term also calls calculate().
 * calculate() rereads every field each time and shows zeros while any field is empty. Otherwise it
 * shows a total price, capped by treating the cash as a 20% down payment, and a price per unit of
 * area.
 */
package com.ralbemex.financetool;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gongju.dkjsq.R;
import com.ralbemex.util.AppUtils;
import com.ralbemex.util.UserSession;
import com.ralbemex.ui.MessageDialog;
import com.ralbemex.ui.PickerPopupWindow;

import java.util.ArrayList;
import java.util.TreeMap;

public class FragmentHouseAbility extends Fragment implements OnClickListener {

	/**
	 * Each watcher holds the id of the field it was added to, and the switch in afterTextChanged
	 * picks that field's checks.
	 */
	class InputWatcher implements TextWatcher{
		
		private final int targetViewId;

		public InputWatcher(int targetViewId){
			this.targetViewId = targetViewId;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString();
			// A lone "0" or "." is wiped. clear() runs this watcher again with empty text, and this
			// call then goes on to the switch with the field empty.
			if(text.length() == 1 && (text.equals("0") || text.equals("."))){
				s.clear();
				Toast.makeText(getActivity(), "请输入正确数据!", Toast.LENGTH_SHORT).show();
			}
			switch (targetViewId) {
			case R.id.now_have_money:
				String moneyStr = haveMoneyInput.getText().toString();
				if(TextUtils.isEmpty(moneyStr)){
					calculate();
				} else {
					// The cash field is in units of 10,000, so 100000 here means a billion. While
					// that warning shows, calculate() is not called and the previous result stays
					// on screen.
					if(Double.parseDouble(moneyStr) >= 100000){
						if(incomeWarningDialog == null){
							incomeWarningDialog = new MessageDialog(getActivity(), "", null);
						}
						incomeWarningDialog.showMessage("请注意单位是万元!您确认有超过1亿元的购房资金?");
					} else {
						calculate();
					}
				}
				break;
			case R.id.month_in_money:
				calculate();
				break;
			case R.id.prep_month_pay:
				String incomeStr = monthIncomeInput.getText().toString();
				String prepayStr = prepayInput.getText().toString();
				if(!TextUtils.isEmpty(incomeStr) && !TextUtils.isEmpty(prepayStr)){
					double income = Double.parseDouble(incomeStr);
					double prepay = Double.parseDouble(prepayStr);
					// For example, income 10000 with repayment 6000 is above 5500 and shows the
					// warning without recalculating, while repayment 5000 goes on to calculate().
					// Income is used only here and in calculate()'s empty check.
					if(prepay > 0.55 * income){
						if(prepayWarningDialog == null){
							prepayWarningDialog = new MessageDialog(getActivity(), "", null);
						}
						prepayWarningDialog.showMessage("建议每月还贷金额不要超过月收入的50%!");
					} else {
						calculate();
					}
				} else {
					calculate();
				}
				break;
			case R.id.mian_ji:
				calculate();
				break;
			default:
				calculate();
				break;
			}
		}
		
	}
	
	private View rootView;
	private EditText areaInput;
	private TextView yearText;
	/**
	 * The term in months is set from yearMonthsMap on each pick and reset to 240.
	 */
	private int loanMonths;
	private EditText prepayInput;
	private EditText monthIncomeInput;
	private EditText haveMoneyInput;
	private TextView unitPriceText;
	private TextView totalText;
	
	private ArrayList<String> yearLabels;
	private PickerPopupWindow yearPicker;
	/**
	 * yearLabels keeps the 1–30 year order for the picker, and this map turns a picked label back
	 * into its month count.
	 */
	private TreeMap<String, Integer> yearMonthsMap;
	
	private MessageDialog incomeWarningDialog;
	private MessageDialog prepayWarningDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_house_ability, null);
		initYearOptions();
		initViews(rootView);
		return rootView;
	}

	private void initYearOptions(){
		yearMonthsMap = new TreeMap<String, Integer>();
		yearLabels = new ArrayList<String>();
		for(int i=1;i<=30;i++){
			// For i = 20 the label is "20年(240期)" mapped to 240, the same text, index 19 and month
			// count that resetInputs and the picker use as the default.
			String label = i + "年(" + 12*i + "期)";
			yearMonthsMap.put(label, 12*i);
			yearLabels.add(label);
		}
	}
	
	private void initViews(View rootView){
		if(rootView == null){
			rootView = View.inflate(getActivity(), R.layout.fragment_house_ability, null);
		}
		
		areaInput = (EditText) rootView.findViewById(R.id.mian_ji);
		yearText = (TextView) rootView.findViewById(R.id.year_input);
		prepayInput = (EditText) rootView.findViewById(R.id.prep_month_pay);
		monthIncomeInput = (EditText) rootView.findViewById(R.id.month_in_money);
		haveMoneyInput = (EditText) rootView.findViewById(R.id.now_have_money);
		unitPriceText = (TextView) rootView.findViewById(R.id.house_unit_price);
		totalText = (TextView) rootView.findViewById(R.id.house_sum);
		
		rootView.findViewById(R.id.year_select).setOnClickListener(this);
		yearText.setOnClickListener(this);
		
		View back = rootView.findViewById(R.id.header_back);
		back.setVisibility(View.GONE);
		back.setOnClickListener(this);
		
		TextView title = (TextView) rootView.findViewById(R.id.header_title);
		title.setText("购房能力评估");
		
		TextView right = (TextView) rootView.findViewById(R.id.header_right);
		right.setText("清零");
		right.setTextColor(getResources().getColor(R.color.white));
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(this);

		haveMoneyInput.addTextChangedListener(new InputWatcher(R.id.now_have_money));
		monthIncomeInput.addTextChangedListener(new InputWatcher(R.id.month_in_money));
		prepayInput.addTextChangedListener(new InputWatcher(R.id.prep_month_pay));
		areaInput.addTextChangedListener(new InputWatcher(R.id.mian_ji));
		
		// The watchers are already attached, so each setText("") in resetInputs runs calculate(),
		// which finds empty fields and shows zeros.
		resetInputs();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.year_select:
		case R.id.year_input:
			// The picker is made once and opens at index 19, the 20-year entry.
			if(yearPicker == null){
				yearPicker = new PickerPopupWindow(getActivity(), yearLabels, new YearPickListener(), null);
				yearPicker.setVisibleCount(5);
				yearPicker.setSelectedIndex(19);
			}
			yearPicker.showAtLocation(rootView, Gravity.CENTER, 0, 0);
			break;
		case R.id.header_right:
			resetInputs();
			break;
		default:
			break;
		}
	}
	
	private void resetInputs(){
		areaInput.setText("");
		yearText.setText("20年(240期)");
		// Moving the picker back to index 19 keeps it in step with the reset term text.
		if(yearPicker != null){
			yearPicker.setSelectedIndex(19);
		}
		loanMonths = 240;
		prepayInput.setText("");
		monthIncomeInput.setText("");
		haveMoneyInput.setText("");
		unitPriceText.setText("0.00");
		totalText.setText("0.00");
	}
	
	public void calculate(){
		String moneyStr = haveMoneyInput.getText().toString();
		String incomeStr = monthIncomeInput.getText().toString();
		String prepayStr = prepayInput.getText().toString();
		String areaStr = areaInput.getText().toString();
		// Any empty field gives 0.00 for both results rather than an error.
		if(TextUtils.isEmpty(moneyStr) || TextUtils.isEmpty(incomeStr) || TextUtils.isEmpty(prepayStr)
				|| TextUtils.isEmpty(areaStr)){
			unitPriceText.setText("0.00");
			totalText.setText("0.00");
			return ;
		}
		
		double total = 0.0d;
		double money = Double.parseDouble(moneyStr)*10000;
		double prepay = Double.parseDouble(prepayStr);
		double area = Double.parseDouble(areaStr);
		String rateStr = UserSession.getInstance(getActivity()).getLoanRate();
		// The annual rate, in percent, comes from the user session and falls back to 4.9 when none
		// is stored.
		double loanRate = TextUtils.isEmpty(rateStr) ? 4.9 : Double.parseDouble(rateStr);//年利率
		double monthRate = 0.01f * loanRate / 12;
		int months = loanMonths;
		// The equal-instalment payment for each 10,000 borrowed: at 4.9% over 240 months it is
		// about 65.44.
		double monthPay = monthRate * 10000 * (Math.pow(1+monthRate, months)) / (Math.pow(1+monthRate, months) - 1);//每月还贷
		// This gives the loan that the stated repayment supports. For example, a repayment of 6544
		// against 65.44 per 10,000 gives 1,000,000.
		double fromLoan = prepay/monthPay * 10000;//贷款
		total = money + fromLoan;
		// Treating the cash as a 20% down payment caps the price at about five times the cash. For
		// example, cash 30 gives money 300,000 and a cap near 1,500,000. With the loan above, the
		// total is 1,300,000, shown as 130, and over an area of 100 the unit price is 13,000.
		double fromIncome = money/0.2f;//首付占比20%
		
		total = Math.min(total, fromIncome);
		totalText.setText(AppUtils.formatDecimal(AppUtils.toDecimal(""+(total/10000))));
		unitPriceText.setText(AppUtils.formatDecimal(AppUtils.toDecimal(""+(total/area))));
	}
	
	class YearPickListener implements PickerPopupWindow.OnPickedListener{

		@Override
		public void onPicked(int index, String result) {
			yearText.setText(result);
			// The label passed back by the picker is the map key, so its month count becomes the
			// new term before the figures are recalculated.
			loanMonths = yearMonthsMap.get(result);
			calculate();
		}
		
	}
	
}
