/*
 * Lets the user choose the weekdays an alarm repeats on, using seven checkboxes. The choice is
 * kept as a bit mask in checkStatus, from Sunday at 0x01 up to Saturday at 0x40. On creation the
 * mask is rebuilt from EditAlarmActivity.repeatDays by searching it for the localized day names,
 * and the boxes are set to match. Each later toggle updates its bit and rewrites repeatDays at
 * once, so there is no separate save step and EditAlarmActivity picks up the text when it resumes.
 */
package com.quadador.magellanactive.alarm;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quadador.magellanactive.R;
import com.quadador.magellanactive.ui.CustomActivity;

public class RepeatActivity extends CustomActivity {

    private CheckBox sundayBox;
    private CheckBox mondayBox;
    private CheckBox tuesdayBox;
    private CheckBox wednesdayBox;
    private CheckBox thursdayBox;
    private CheckBox fridayBox;
    private CheckBox saturdayBox;

    /**
     * Bit 0 is Sunday and bit 6 is Saturday; bits above 0x40 are never set.
     */
    private short checkStatus;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarmrepeat);
        initActionBar();
        // Listeners are attached before the initial state is applied, so each box that
        // setInitCheckStatus turns on fires its listener and rewrites repeatDays in the canonical
        // Sunday-to-Saturday form.
        init();
        // If no day matches, no box changes state, no listener fires, and repeatDays keeps its
        // incoming value.
        setInitCheckStatus();
    }

    /*
	 변수 : void
	 용도 : ActionBar 설정.
 */
    private void initActionBar() {
        ActionBar actionBar = getActionBar(); //get the reference of ActionBar
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
                | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_action_previous_item);
        actionBar.setCustomView(R.layout.actionbar_activeinfo);
        TextView title = (TextView)actionBar.getCustomView().findViewById(R.id.title);
        title.setText(getResources().getString(R.string.alarm_repeat));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bHandled;
        if (item.getItemId() == android.R.id.home){
            // Nothing needs saving here, since every toggle has already written repeatDays.
            this.finish();
            bHandled = true;
        }
        else {
            bHandled = super.onOptionsItemSelected(item);
        }
        return bHandled;
    }

    /**
     * check view initaizlie
     */
    private void init() {
        sundayBox = (CheckBox)findViewById(R.id.sunday);
        mondayBox = (CheckBox)findViewById(R.id.monday);
        tuesdayBox = (CheckBox)findViewById(R.id.tuesday);
        wednesdayBox = (CheckBox)findViewById(R.id.wednesday);
        thursdayBox = (CheckBox)findViewById(R.id.thursday);
        fridayBox = (CheckBox)findViewById(R.id.friday);
        saturdayBox = (CheckBox)findViewById(R.id.saturday);
        // Every listener sets or clears its own bit first and then rebuilds the text from the
        // whole mask.
        sundayBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void  onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSun(isChecked);
                repeatCode2String();
            }
        });

        mondayBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setMon(isChecked);
                repeatCode2String();
            }
        });

        tuesdayBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setTue(isChecked);
                repeatCode2String();
            }
        });

        wednesdayBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setWed(isChecked);
                repeatCode2String();
            }
        });

        thursdayBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()  {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setThu(isChecked);
                repeatCode2String();
            }
        });

        fridayBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setFri(isChecked);
                repeatCode2String();
            }
        });

        saturdayBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSat(isChecked);
                repeatCode2String();
            }
        });
    }

    /*
	 * initaizlie checkbox
	 */
    private void setInitCheckStatus() {
        // The mask must be rebuilt from the text first, because every test below reads it.
        repeatString2Code();
        // For example, a mask of 0x09 checks Sunday and Wednesday and unchecks the other five.
        if((checkStatus & 0x01) != 0)
        {
            sundayBox.setChecked(true);
        }
        else
        {
            sundayBox.setChecked(false);
        }

        if((checkStatus & 0x02) != 0)
        {
            mondayBox.setChecked(true);
        }
        else
        {
            mondayBox.setChecked(false);
        }

        if((checkStatus & 0x04) != 0)
        {
            tuesdayBox.setChecked(true);
        }
        else
        {
            tuesdayBox.setChecked(false);
        }

        if((checkStatus & 0x08) != 0)
        {
            wednesdayBox.setChecked(true);
        }
        else
        {
            wednesdayBox.setChecked(false);
        }

        if((checkStatus & 0x10) != 0)
        {
            thursdayBox.setChecked(true);
        }
        else
        {
            thursdayBox.setChecked(false);
        }

        if((checkStatus & 0x20) != 0)
        {
            fridayBox.setChecked(true);
        }
        else
        {
            fridayBox.setChecked(false);
        }

        if((checkStatus & 0x40) != 0)
        {
            saturdayBox.setChecked(true);
        }
        else
        {
            saturdayBox.setChecked(false);
        }

    }

    /**
     *
     * convert workdays code to string
     *
     */
    private void repeatCode2String(){
        // With no bits set, the result is the empty string.
        StringBuffer repeatDaysStr = new StringBuffer("");
        if((checkStatus & 0x01) != 0)
        {
            // Each selected day name is followed by one space. A mask of 0x09 gives the Sunday
            // name, a space, the Wednesday name and a space, always in week order regardless of
            // the order the boxes were clicked.
            repeatDaysStr = repeatDaysStr.append(getStr(R.string.sun).toString()+ " ");
        }

        if((checkStatus & 0x02) != 0)
        {
            repeatDaysStr = repeatDaysStr.append(getStr(R.string.mon).toString()+ " ");
        }

        if((checkStatus & 0x04) != 0)
        {
            repeatDaysStr = repeatDaysStr.append(getStr(R.string.tue).toString()+ " ");
        }

        if((checkStatus & 0x08) != 0)
        {
            repeatDaysStr = repeatDaysStr.append(getStr(R.string.wed).toString()+ " ");
        }

        if((checkStatus & 0x10) != 0)
        {
            repeatDaysStr = repeatDaysStr.append(getStr(R.string.thu).toString()+ " ");
        }

        if((checkStatus & 0x20) != 0)
        {
            repeatDaysStr = repeatDaysStr.append(getStr(R.string.fri).toString()+ " ");
        }

        if((checkStatus & 0x40) != 0)
        {
            repeatDaysStr = repeatDaysStr.append(getStr(R.string.sat).toString()+ " ");
        }

        // Written back to the shared static so EditAlarmActivity can show and save it.
        EditAlarmActivity.repeatDays = repeatDaysStr.toString();
    }

    /**
     * convert string to work days code
     *
     */
    private void repeatString2Code() {
        // Cleared first so that bits from an earlier state cannot carry over.
        checkStatus = 0x00;
        // repeatDays must not be null here, or contains throws.
        String repeatStr = EditAlarmActivity.repeatDays;
        // The match is by substring anywhere in the text, so a day name appearing inside other
        // text still sets that day's bit.
        setSun(repeatStr.contains(getStr(R.string.sun)));
        setMon(repeatStr.contains(getStr(R.string.mon)));
        setTue(repeatStr.contains(getStr(R.string.tue)));
        setWed(repeatStr.contains(getStr(R.string.wed)));
        setThu(repeatStr.contains(getStr(R.string.thu)));
        setFri(repeatStr.contains(getStr(R.string.fri)));
        setSat(repeatStr.contains(getStr(R.string.sat)));
    }

    private CharSequence getStr(int id) {
        return (CharSequence)(getBaseContext().getResources().getText(id));
    }


    private void setSun(boolean isChk)
    {
        if (isChk) {
            checkStatus = (short) (checkStatus | 0x01);
        }
        else {
            // ANDing with the inverted bit clears only that day; for example, 0x09 & 0xFE gives
            // 0x08, leaving Wednesday set.
            checkStatus = (short) (checkStatus & (0xFE));
        }
    }

    private void setMon(boolean isChk)
    {
        if (isChk) {
            checkStatus = (short) (checkStatus | 0x02);
        }
        else {
            checkStatus = (short) (checkStatus & (0xFD));
        }
    }

    private void setTue(boolean isChk)
    {
        if (isChk) {
            checkStatus = (short) (checkStatus | 0x04);
        }
        else {
            checkStatus = (short) (checkStatus & (0xFB));
        }
    }

    private void setWed(boolean isChk)
    {
        if (isChk) {
            checkStatus = (short) (checkStatus | 0x08);
        }
        else {
            checkStatus = (short) (checkStatus & (0xF7));
        }
    }

    private void setThu(boolean isChk)
    {
        if (isChk) {
            checkStatus = (short) (checkStatus | 0x10);
        }
        else {
            checkStatus = (short) (checkStatus & (0xEF));
        }
    }

    private void setFri(boolean isChk)
    {
        if (isChk) {
            checkStatus = (short) (checkStatus | 0x20);
        }
        else {
            checkStatus = (short) (checkStatus & (0xDF));
        }
    }

    private void setSat(boolean isChk)
    {
        if (isChk) {
            checkStatus = (short) (checkStatus | 0x40);
        }
        else {
            // 0xBF keeps bits 0 to 5 and clears Saturday; for example, 0x41 becomes 0x01.
            checkStatus = (short) (checkStatus & (0xBF));
        }
    }
}
