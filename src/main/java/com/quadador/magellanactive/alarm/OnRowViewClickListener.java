/*
 * Abstract click listener for one list row. On each click it reads the Integer tag stored on the
 * row view under each given key and passes the values, in key order, to onClickCallBack.
 */
package com.quadador.magellanactive.alarm;

import android.util.Log;
import android.view.View;

//点击事件监听，为了获取ListView的每一行View的Tag（position）值

public abstract class OnRowViewClickListener  implements View.OnClickListener {
    private View rowView;
    private int[] positionIds;

    public OnRowViewClickListener(View rowView, int... positionIds){
        this.rowView = rowView;
        this.positionIds = positionIds;
    }

    @Override
    public void onClick(View v) {
        // Logs every click at error level before the tags are read.
        Log.e("elz", "onRowViewClick: onClick");
        /*
         * 获取每一行View的Tag值（position）,所以不要忘记给convertView设置Tag值
         */
        int[] positions = new int[positionIds.length];
        int i=0;
        for(int p : positionIds){
            Object tag = rowView.getTag(p);
            // The tag must be an Integer; null throws on unboxing and any other type throws on the
            // cast.
            positions[i++] = (Integer)tag;
        }
        // 将所有的Tag（position）回调到positions数组里
        onClickCallBack(v,positions);
    }

    /*Listener回调函数，返回点击的行的Tag（position）数组 */
    public abstract void onClickCallBack(View v, int...positions );
}
