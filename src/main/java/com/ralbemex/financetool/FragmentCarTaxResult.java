/*
 * Computes the taxes and fees due when buying a car. onCreateView parses the arguments, finds the
 * vehicle-tax band for the engine capacity, fills four fees in the same order as their view ids,
 * and shows each fee and their total. The static helpers number and show are also used by
 * FragmentCarInsuranceFee, and the compulsory insurance line comes from its compulsory method.
 */
package com.ralbemex.financetool;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gongju.dkjsq.R;
import com.ralbemex.util.AppUtils;

/**
 * The taxes and fees due when buying a car. Arguments: totalPrice (float, the car's price in yuan),
 * engineCapacity (displacement in litres, e.g. "1.6"), seating (number of seats, e.g. "5") and
 * jinchukou ("进口" for an imported car).
 */
public class FragmentCarTaxResult extends Fragment {
	/** 购置税 = 价格 / (1 + 增值税 17%) × 10%. An imported car's retail price already holds its customs duty
	 *  and consumption tax, which is the import tax base, so the same rule applies to it. */
	static final double VAT_DIVISOR = 1.17;
	static final double PURCHASE_TAX_RATE = 0.10;
	/** 上牌费. */
	static final double LICENSE_FEE = 500;
	/** 车船使用税 per year: VEHICLE_TAX[i] up to VEHICLE_TAX_LIMITS[i] litres (inclusive), the last above 4.0L. */
	static final double[] VEHICLE_TAX_LIMITS = { 1.0, 1.6, 2.0, 2.5, 3.0, 4.0 };
	/**
	 * Has one more entry than the limits, so the band index can reach VEHICLE_TAX_LIMITS.length
	 * for capacities above 4.0.
	 */
	static final double[] VEHICLE_TAX = { 300, 420, 480, 900, 1920, 3480, 5280 };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_car_tax_result, container, false);
		Bundle args = getArguments();
		double price = args.getFloat("totalPrice");
		double capacity = number(args.getString("engineCapacity"));
		// The band is the first limit the capacity does not exceed: 1.6 gives band 1 (420), 1.8
		// gives band 2 (480), and 4.5 gives band 6 (5280). Missing text gives 0 and band 0.
		int band = 0;
		while (band < VEHICLE_TAX_LIMITS.length && capacity > VEHICLE_TAX_LIMITS[band]) {
			band++;
		}
		// Purchase-tax example: 117000 / 1.17 × 0.10 = 10000.
		double[] fees = { price / VAT_DIVISOR * PURCHASE_TAX_RATE, VEHICLE_TAX[band], LICENSE_FEE,
				FragmentCarInsuranceFee.compulsory(number(args.getString("seating"))) };
		int[] ids = { R.id.car_tax_purchase, R.id.car_tax_vehicle, R.id.car_tax_license, R.id.car_tax_compulsory };
		double total = 0;
		for (int i = 0; i < fees.length; i++) {
			show(view, ids[i], fees[i]);
			total += fees[i];
		}
		show(view, R.id.car_tax_total, total);
		return view;
	}

	/** The number in text; no text counts as 0. */
	static double number(String text) {
		// Non-numeric text makes Double.parseDouble throw NumberFormatException, which is not
		// caught here.
		return TextUtils.isEmpty(text) ? 0 : Double.parseDouble(text);
	}

	/**
	 * The amount is formatted by AppUtils.formatMoney, followed by "元".
	 */
	static void show(View root, int id, double amount) {
		((TextView) root.findViewById(id)).setText(AppUtils.formatMoney(amount) + "元");
	}
}
