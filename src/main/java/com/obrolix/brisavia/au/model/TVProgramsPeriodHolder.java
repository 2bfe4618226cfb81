/*
 * Groups TV programmes under one time span. Programmes are appended in call order to a list that
 * getTVPrograms returns live. starTime and endTime are set independently, with no check that the
 * programmes fall between them.
 */
package com.obrolix.brisavia.au.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TVProgramsPeriodHolder {
	private List<TVProgram> tvPrograms = new ArrayList<TVProgram>();
	private Date starTime;
	private Date endTime;
	
	public List<TVProgram> getTVPrograms() {
		return tvPrograms;
	}
	public void addTVProgram(TVProgram tvProgram) {
		tvPrograms.add(tvProgram);
	}
	public Date getStarTime() {
		return starTime;
	}
	public void setStarTime(Date starTime) {
		this.starTime = starTime;
	}
	public Date getEndTime() {
		return endTime;
	}
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}
