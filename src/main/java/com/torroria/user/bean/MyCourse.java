/*
 * Serializable holder for one course row: an id, a title and three more String fields (hour_num,
 * read_num, yue_num), each with a plain getter and setter.
 */
package com.torroria.user.bean;

import java.io.Serializable;

/**
 * Implementing Serializable is what lets MyCourseFragment put an instance into an Intent with
 * putExtra and pass it on to the detail screen.
 */
public class MyCourse implements Serializable{

	//课程id
	private String id;
	
	private String hour_num;
	
	private String read_num;
	
	private String yue_num;
	//课程名字
	private String title;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHour_num() {
		return hour_num;
	}

	public void setHour_num(String hour_num) {
		this.hour_num = hour_num;
	}

	public String getRead_num() {
		return read_num;
	}

	public void setRead_num(String read_num) {
		this.read_num = read_num;
	}

	public String getYue_num() {
		return yue_num;
	}

	public void setYue_num(String yue_num) {
		this.yue_num = yue_num;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
