/*
 * Abstract checked-change listener for one list row. On every change it reads the Integer tag
 * stored on the row view under each given key and passes those values, along with the button and
 * its new state, to onCheckedCallBack.
 */
package com.quadador.magellanactive.alarm;

import android.view.View;
import android.widget.CompoundButton;

//选中状态监听，为了获取ListView的每一行View的Tag（position）值

public abstract class OnRowViewCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    private View rowView;
    /**
     * Keys for View.getTag(int); positions comes back in the same order.
     */
    private int[] positionIds;

    public OnRowViewCheckedChangeListener(View rowView, int... positionIds){
        this.rowView = rowView;
        this.positionIds = positionIds;
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        /*
         * 获取每一行View的Tag值（position）,所以不要忘记给convertView设置Tag值
         */
        int[] positions = new int[positionIds.length];
        int i=0;
        for(int p : positionIds){
            // Each key must hold an Integer tag on the row; a missing tag fails on unboxing, and
            // any other type fails on the cast.
            positions[i++] = (Integer)(rowView.getTag(p));
        }
        // 将所有的Tag（position）回调到positions数组里
        onCheckedCallBack(v,isChecked,positions);
    }

    /*Listener回调函数，返回点击的行的Tag（position）数组 */
    public abstract void onCheckedCallBack(CompoundButton buttonView, boolean isChecked, int...positions );
}
