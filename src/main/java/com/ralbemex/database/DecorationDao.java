/*
 * Groups the column names of the decoration book, sub-category and record tables as nested enums.
 * Each constant's name() is its column name, so renaming a constant renames its column.
 */
package com.ralbemex.database;

public class DecorationDao extends AppDatabase {

	protected DecorationDao() {
		super(null, null, null);
	}

	/**
	 * Column names of DecorationBook; AppDatabase builds that table from these names.
	 */
	public static enum DecorationBookColumn {
		bookId, bookName, bookColor, updateTime, budget, isDelete, exparam01, exparam02
	}

	/**
	 * Column names of DecorationSubCategory.
	 */
	public static enum DecorationSubCategoryColumn {
		subCategoryId, categoryId, subCategoryName, updateTime, isDelete, exparam01, exparam02
	}

	/**
	 * Column names of DecorationRecord.
	 */
	public static enum DecorationRecordColumn {
		recordId, bookId, categoryId, subCategoryId, updateTime, expenditure, remark, isDelete, exparam01,
		exparam02, exparam03, exparam04
	}

}
