/*
 * Mutable bean for one TV programme listing. It holds an id, short and long descriptions, a
 * category, a rating and a period label, plus its channel, duration, start and end times, the data
 * day it belongs to, start and end period numbers and a followed flag. No setter checks or derives
 * any other field.
 */
package com.obrolix.brisavia.au.model;

import java.util.Date;

public class TVProgram {
	private int id;
	private String description;
	private String longdescription;
	private String category;
	private String rating;
	private String period;
	private Channel channel;
	/**
	 * Stored on its own; nothing here keeps it consistent with startTime and endTime.
	 */
	private int duration;
	private Date startTime;
	private Date endTime;
	private Date dataDayDate;
	/**
	 * startPeriod and endPeriod are plain ints, likewise not derived from the times and 0 until
	 * set.
	 */
	private int startPeriod;
	private int endPeriod;
	/**
	 * false until setFollowed(true) is called.
	 */
	private boolean followed;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getLongdescription() {
		return longdescription;
	}
	public void setLongdescription(String longdescription) {
		this.longdescription = longdescription;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getRating() {
		return rating;
	}
	public void setRating(String rating) {
		this.rating = rating;
	}
	public String getPeriod() {
		return period;
	}
	public void setPeriod(String period) {
		this.period = period;
	}
	public Channel getChannel() {
		return channel;
	}
	public void setChannel(Channel channel) {
		this.channel = channel;
	}
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public Date getStartTime() {
		return startTime;
	}
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	public Date getEndTime() {
		return endTime;
	}
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
	public Date getDataDayDate() {
		return dataDayDate;
	}
	public void setDataDayDate(Date dataDayDate) {
		this.dataDayDate = dataDayDate;
	}
	public int getStartPeriod() {
		return startPeriod;
	}
	public void setStartPeriod(int startPeriod) {
		this.startPeriod = startPeriod;
	}
	public int getEndPeriod() {
		return endPeriod;
	}
	public void setEndPeriod(int endPeriod) {
		this.endPeriod = endPeriod;
	}
	public boolean isFollowed() {
		return followed;
	}
	public void setFollowed(boolean followed) {
		this.followed = followed;
	}
}
