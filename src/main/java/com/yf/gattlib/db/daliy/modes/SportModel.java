package com.yf.gattlib.db.daliy.modes;

/**
 * A record of one sport (see TotalSportModel).
 */
public class SportModel {
}
