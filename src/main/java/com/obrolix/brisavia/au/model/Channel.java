/*
 * Holds one TV channel's identity, display name, logo path, display order and enabled flag, plus a
 * list of period holders that callers attach. Every setter except setEnabled returns the channel,
 * so calls can be chained as long as setEnabled comes last. equals and hashCode look only at the
 * ID, which lets a channel act as a map key by ID, as the guide parser uses it.
 */
package com.obrolix.brisavia.au.model;

import java.util.ArrayList;
import java.util.List;

public class Channel {
	/**
	 * getTVPeriods hands out this list itself and setTVPeriods stores the given list, so changes
	 * made through either reference show up here.
	 */
	private List<TVProgramsPeriodHolder> tvpPeriods = new ArrayList<TVProgramsPeriodHolder>();
	private String channelID;	
	private String channelName;	
	private String logoPath;	
	private boolean enabled = true;	
	private int channelOrder;
	
	public List<TVProgramsPeriodHolder> getTVPeriods() {
		return tvpPeriods;
	}

	public TVProgramsPeriodHolder getTVPeriod(int location) {
		return tvpPeriods.get(location);
	}

	public void addTVPeriods(TVProgramsPeriodHolder tvPeriod) {
		tvpPeriods.add(tvPeriod);
	}
	
	public void setTVPeriods(List<TVProgramsPeriodHolder> tvpPeriods) {
		this.tvpPeriods = tvpPeriods;
	}	
	
	public String getChannelID() {
		return channelID;
	}
	public Channel setChannelID(String channelID) {
		this.channelID = channelID;
		return this;
	}
	public String getChannelName() {
		return channelName;
	}
	public Channel setChannelName(String channelName) {
		this.channelName = channelName;
		return this;
	}
	public String getLogoPath() {
		return logoPath;
	}
	public Channel setLogoPath(String logoPath) {
		this.logoPath = logoPath;
		return this;
	}
	public int getChannelOrder() {
		return channelOrder;
	}
	public Channel setChannelOrder(int channelOrder) {
		this.channelOrder = channelOrder;
		return this;
	}
	public boolean isEnabled() {
		return enabled;
	}	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}		
	
	/**
	 * equals and hashCode both call methods on the ID, so the ID must be set before a channel is
	 * compared or hashed. Equal IDs have equal lengths, which keeps hashCode consistent with
	 * equals.
	 */
	@Override
	public boolean equals(Object object) {
		// channels are the same if they have the same ID
		boolean result = false;
		if (object instanceof Channel) {
			Channel another = (Channel) object;
			result = this.getChannelID().equals(another.getChannelID());
		}
		return result;
	}

	@Override
	public int hashCode() {
		return this.getChannelID().length();
	}
	
	/**
	 * Stricter than equals: it tells apart two entries for the same channel that differ in order
	 * or enabled state.
	 */
	public boolean equalsBasedOnOrder(Channel another) {
		// channels are the same if they have the same ID, same Order and same enabled / disabled status
		boolean result = this.getChannelID().equals(another.getChannelID()) && 
						this.getChannelOrder() == another.getChannelOrder() && 
						this.isEnabled() == another.isEnabled();
		return result;
	}	
	
	@Override
	public String toString() {
		String description = "";
		description += "ChannelID " + channelID + " -- ";
		return description;
	}
}
