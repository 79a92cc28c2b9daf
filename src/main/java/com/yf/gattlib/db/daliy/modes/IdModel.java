/*
 * Base for the stored models here: it gives each one a nullable Integer pk, which stays null until
 * set, and shares the column name constant.
 */
package com.yf.gattlib.db.daliy.modes;

import java.io.Serializable;

public class IdModel implements Serializable {

	private static final long serialVersionUID = -7665047264092826748L;

	/**
	 * The key's column name is kept here, so each subclass refers to the same "_pk" string.
	 */
	public static final String COLUMN_PK = "_pk";

	public Integer pk;
}
