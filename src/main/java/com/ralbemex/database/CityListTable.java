/*
 * Supplies CityListColumn, the column names AppDatabase uses to build citylisttable.
 */
package com.ralbemex.database;

public class CityListTable extends AppDatabase {

	protected CityListTable() {
		super(null, null, null);
	}

	public static enum CityListColumn {
		_id, areaid, name, gps, temp
	}

}
