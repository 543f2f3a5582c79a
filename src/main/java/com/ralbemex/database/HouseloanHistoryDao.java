/*
 * Holds only the loan history column enum; each constant's name() is a column name, so renaming a
 * constant renames that column.
 */
package com.ralbemex.database;

public class HouseloanHistoryDao extends AppDatabase {

	protected HouseloanHistoryDao() {
		super(null, null, null);
	}

	/**
	 * Column names of HouseloanHistory; AppDatabase builds that table from these names.
	 */
	public static enum HouseloanHistoryColumn {
		createtime, sdvalue, gjjvalue, loanyear, debxpay, debjpay, debjpaydesc, debxtotalIntst,
		debjtotalIntst, exparam01, exparam02, exparam03, exparam04
	}

}
