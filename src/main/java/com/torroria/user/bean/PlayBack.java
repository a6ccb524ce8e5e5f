/*
 * Serializable holder that pairs a list of Play entries with a teacher name, a start time and a
 * lesson name, all plain fields behind getters and setters.
 */
package com.torroria.user.bean;

import com.torroria.myapplication.Play;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of this object succeeds only if every Play in the list is serializable as
 * well.
 */
public class PlayBack implements Serializable{

	//播放视频内容
	private List<Play> video;
	private String teachername;
	private String starttime; 
	private String lessonsname;
	/**
	 * Returns the stored list reference itself, so a caller's changes to it show up in this
	 * object.
	 */
	public List<Play> getVideo() {
		return video;
	}
	public void setVideo(List<Play> video) {
		this.video = video;
	}
	public String getTeachername() {
		return teachername;
	}
	public void setTeachername(String teachername) {
		this.teachername = teachername;
	}
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public String getLessonsname() {
		return lessonsname;
	}
	public void setLessonsname(String lessonsname) {
		this.lessonsname = lessonsname;
	}
	
	
	
}
