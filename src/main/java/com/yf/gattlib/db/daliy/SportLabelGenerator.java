/*
 * Contract whose build turns a CombineDataModel into a TotalSportModel.
 */
package com.yf.gattlib.db.daliy;

import com.yf.gattlib.db.daliy.modes.CombineDataModel;
import com.yf.gattlib.db.daliy.modes.TotalSportModel;

/**
 * 运动列表接口
 */

public interface SportLabelGenerator {
    public TotalSportModel build(CombineDataModel combineDataModel);
}
