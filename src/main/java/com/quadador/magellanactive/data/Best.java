/*
 * Plain value holder for one user's step, distance, calorie and sleep-period figures together with
 * three dates, with a getter and setter per field. The constructor sets every number to zero and
 * every date to the moment of construction, so no field is null afterwards. setBest overwrites all
 * eight fields in a single call.
 */
package com.quadador.magellanactive.data;

import java.util.Date;

public class Best {
    private int steps;
    private float distance;
    private Date passiveTime;
    private int calories;
    private int sleepPeriod;
    private Date sleepTime;
    private Date syncTime;
    private int userId;

    /**
     * Each date is a separate new Date(), so the three can differ by a few milliseconds.
     */
    public Best(){
        setSteps(0);
        setDistance(0.0f);
        setPassiveTime(new Date());
        setSleepTime(new Date());
        setSyncTime(new Date());
        setCalories(0);
        setSleepPeriod(0);
        setUserId(0);
    }


    /**
     * Arguments must follow this exact order, which differs from the constructor's order; dates
     * are stored as given, so a null passed here replaces the non-null defaults.
     */
    public void setBest(int steps, float distance, Date passiveTime,
                        int calories, int sleepPeriod, Date sleepTime,
                        Date syncTime, int userId) {
        setSteps(steps);
        setDistance(distance);
        setPassiveTime(passiveTime);
        setSleepTime(sleepTime);
        setSyncTime(syncTime);
        setCalories(calories);
        setSleepPeriod(sleepPeriod);
        setUserId(userId);
    }



    public int getSteps(){
        return this.steps;
    }
    public void setSteps(int steps){
        this.steps = steps;
    }


    public float getDistance(){
        return this.distance;
    }
    public void setDistance(float distance){
        this.distance = distance;
    }



    public Date getPassiveTime(){
        return this.passiveTime;
    }
    public void setPassiveTime(Date time){
        this.passiveTime = time;
    }


    public int getCalories(){
        return this.calories;
    }
    public void setCalories(int calories){
        this.calories = calories;
    }



    public int getSleepPeriod(){
        return this.sleepPeriod;
    }
    public void setSleepPeriod(int period){
        this.sleepPeriod = period;
    }



    public Date getSleepTime(){
        return this.sleepTime;
    }
    public void setSleepTime(Date sleepTime){
        this.sleepTime = sleepTime;
    }




    public Date getSyncTime(){
        return this.syncTime;
    }
    public void setSyncTime(Date time){
        this.syncTime = time;
    }




    public int getUserId(){
        return this.userId;
    }
    public void setUserId(int id){
        this.userId = id;
    }

}
