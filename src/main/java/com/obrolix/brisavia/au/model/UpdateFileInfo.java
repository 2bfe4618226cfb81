/*
 * Records one guide file's day key and modification time as strings, as TvGuideParser reads them
 * from each date element of the meta feed.
 */
package com.obrolix.brisavia.au.model;

public class UpdateFileInfo implements Comparable<UpdateFileInfo> {
	private String fileDayString;
	private String modificationTimeString;
	
		
	public String getFileDayString() {
		return fileDayString;
	}
	
	
	public UpdateFileInfo setFileDayString(String fileDayString) {
		this.fileDayString = fileDayString;
		return this;
	}
	
	
	public String getModificationTimeString() {
		return modificationTimeString;
	}
	
	
	public UpdateFileInfo setModificationTimeString(String modificationTimeString) {
		this.modificationTimeString = modificationTimeString;
		return this;
	}


	/**
	 * Orders by the day string compared as text, ignoring case, not as a parsed date. A null day
	 * string throws NullPointerException.
	 */
	@Override
	public int compareTo(UpdateFileInfo another) {		
		return this.getFileDayString().compareToIgnoreCase(another.getFileDayString());
	}
}
