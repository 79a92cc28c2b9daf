package com.quadador.magellanactive.data;

import java.util.Date;

/**
 * The user's profile. id is the local row id that other tables use as userId; userId is the
 * account's id on the server. Height is always in centimetres, weight in the unit weightUnit names
 * (0 lb, 1 kg); heightUnit is the display unit (0 feet, 1 metre). gender is 0 male, 1 female.
 * goal is not stored with the profile: readers attach the latest goal, which may be null.
 */
public class Profile {
	private int id;
	private String userId;
	private String userName;
	private String email;
	private int gender;
	private Date birthday;
	private int height;
	private int heightUnit;
	private float weight;
	private int weightUnit;
	private Date setTime;
	private Goal goal;

	/**
	 * Sets every field at once, with no checks on the values.
	 */
	public void setProfile(int id, String userId, String userName, String email, Date birthday,
			int height, int heightUnit, float weight, int weightUnit, Goal goal, Date setTime, int gender) {
		setId(id);
		setUserId(userId);
		setUserName(userName);
		setEmail(email);
		setBirthday(birthday);
		setHeight(height);
		setHeightUnit(heightUnit);
		setWeight(weight);
		setWeightUnit(weightUnit);
		setGoal(goal);
		setSetTime(setTime);
		setGender(gender);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getHeightUnit() {
		return heightUnit;
	}

	public void setHeightUnit(int heightUnit) {
		this.heightUnit = heightUnit;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public int getWeightUnit() {
		return weightUnit;
	}

	public void setWeightUnit(int weightUnit) {
		this.weightUnit = weightUnit;
	}

	public Date getSetTime() {
		return setTime;
	}

	public void setSetTime(Date setTime) {
		this.setTime = setTime;
	}

	public Goal getGoal() {
		return goal;
	}

	public void setGoal(Goal goal) {
		this.goal = goal;
	}
}
