/*
 * Gson fills the fields by name. Id and RecommendID are public, and the rest are read through
 * getters only. A default-constructed User has every field null, which is what logout stores as
 * the current user.
 */
package com.almelix.bean;

/**
 * 登录用户,由Gson从登录接口的用户记录填充(字段名即JSON键)
 */
public class User {
	public String Id;
	String Uid;
	String name;
	String age;
	String sex;
	String careers;
	String Tels;
	String openID;
	String Img;
	public String RecommendID;
	public String getId() {
		return Id;
	}
	public String getUid() {
		return Uid;
	}
	public String getName() {
		return name;
	}
	public String getAge() {
		return age;
	}
	/**
	 * "1" 男, "2" 女
	 */
	public String getSex() {
		return sex;
	}
	public String getCareers() {
		return careers;
	}
	public String getTels() {
		return Tels;
	}
	public String getOpenID() {
		return openID;
	}
	public String getImg() {
		return Img;
	}
}
