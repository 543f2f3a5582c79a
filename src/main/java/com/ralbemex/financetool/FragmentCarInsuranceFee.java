/*
 * Computes the first-year insurance premiums for a family car. onCreateView reads the price, the
 * seat count and the import flag, computes eight premiums in a fixed order, and shows each premium
 * and their sum through FragmentCarTaxResult.show. compulsory is also called by
 * FragmentCarTaxResult for its own compulsory-insurance line.
 */
package com.ralbemex.financetool;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gongju.dkjsq.R;

/**
 * The first-year insurance of a family car, from the same arguments as FragmentCarTaxResult. Rates by
 * seats are for cars under 6 seats and for 6 seats and more.
 */
public class FragmentCarInsuranceFee extends Fragment {
	/**
	 * The comparison is strict: 5 seats uses the UNDER_6 rates, and exactly 6 uses the 6_UP rates.
	 */
	static final int SEAT_LIMIT = 6;
	/** 交强险. */
	static final double COMPULSORY_UNDER_6 = 950, COMPULSORY_6_UP = 1100;
	/** 第三者责任险, 10万 cover. */
	static final double THIRD_PARTY_UNDER_6 = 1026, THIRD_PARTY_6_UP = 928;
	/** 车辆损失险 = 基础保费 + 价格 × 1.088%. */
	static final double DAMAGE_BASE_UNDER_6 = 459, DAMAGE_BASE_6_UP = 550, DAMAGE_RATE = 0.01088;
	/** 全车盗抢险 = 基础保费 + 价格 × 费率. */
	static final double THEFT_BASE_UNDER_6 = 120, THEFT_RATE_UNDER_6 = 0.0049;
	static final double THEFT_BASE_6_UP = 140, THEFT_RATE_6_UP = 0.0044;
	/** 玻璃单独破碎险 = 价格 × 费率 (imported glass or domestic glass). */
	static final double GLASS_RATE_IMPORT = 0.0025, GLASS_RATE_DOMESTIC = 0.0015;
	/** 自燃损失险 = 价格 × 0.15%. */
	static final double FIRE_RATE = 0.0015;
	/** 不计免赔特约险 = (车辆损失险 + 第三者责任险) × 20%. */
	static final double NO_DEDUCTIBLE_RATE = 0.2;
	/** 无过责任险 = 第三者责任险 × 20%. */
	static final double NO_FAULT_RATE = 0.2;

	/**
	 * Missing seating text parses to 0, which falls under 6 and gives 950.
	 */
	static double compulsory(double seats) {
		return seats < SEAT_LIMIT ? COMPULSORY_UNDER_6 : COMPULSORY_6_UP;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_car_insurance_fee, container, false);
		Bundle args = getArguments();
		// A missing totalPrice reads as 0, which leaves only the fixed base amounts.
		double price = args.getFloat("totalPrice");
		double seats = FragmentCarTaxResult.number(args.getString("seating"));
		boolean small = seats < SEAT_LIMIT;
		double thirdParty = small ? THIRD_PARTY_UNDER_6 : THIRD_PARTY_6_UP;
		// Worked example for a 100000 yuan car under 6 seats: 459 + 100000 × 0.01088 = 1547.
		double damage = (small ? DAMAGE_BASE_UNDER_6 : DAMAGE_BASE_6_UP) + price * DAMAGE_RATE;
		// The same car: 120 + 100000 × 0.0049 = 610.
		double theft = small ? THEFT_BASE_UNDER_6 + price * THEFT_RATE_UNDER_6 : THEFT_BASE_6_UP + price * THEFT_RATE_6_UP;
		// Any value other than "进口", including null, uses the domestic glass rate: 100000 × 0.0015
		// = 150.
		double glass = price * ("进口".equals(args.getString("jinchukou")) ? GLASS_RATE_IMPORT : GLASS_RATE_DOMESTIC);
		// The order of fees must match the order of ids. For the example car the eight premiums
		// are 950, 1026, 1547, 610, 150, 150, 514.6 and 205.2, a total of 5152.8.
		double[] fees = { compulsory(seats), thirdParty, damage, theft, glass, price * FIRE_RATE,
				(damage + thirdParty) * NO_DEDUCTIBLE_RATE, thirdParty * NO_FAULT_RATE };
		int[] ids = { R.id.insurance_compulsory, R.id.insurance_third_party, R.id.insurance_damage,
				R.id.insurance_theft, R.id.insurance_glass, R.id.insurance_fire, R.id.insurance_no_deductible,
				R.id.insurance_no_fault };
		double total = 0;
		for (int i = 0; i < fees.length; i++) {
			FragmentCarTaxResult.show(view, ids[i], fees[i]);
			total += fees[i];
		}
		FragmentCarTaxResult.show(view, R.id.insurance_total, total);
		return view;
	}
}
