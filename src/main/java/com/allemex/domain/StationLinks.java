/*
 * Holds four optional link strings for one station and a separate key-to-link table.
 * IsLinkAvailable reports whether links exist by looking at the table alone.
 */
package com.allemex.domain;

import java.util.Hashtable;

public class StationLinks {
	/**
	 * Shared by every instance and never reassigned here; getNumberOfParams only reads it.
	 */
	private static int numberOfParams = 4;
	private String contextLink;
	private String showsLink;
	private String scheduleLink;
	private String podcastLink;
	private Hashtable<String, String> linksTable;
	
	public String getContextLink() {
		return contextLink;
	}
	public void setContextLink(String contextLink) {
		this.contextLink = contextLink;
	}
	public String getShowsLink() {
		return showsLink;
	}
	public void setShowsLink(String showsLink) {
		this.showsLink = showsLink;
	}
	public String getScheduleLink() {
		return scheduleLink;
	}
	public void setScheduleLink(String scheduleLink) {
		this.scheduleLink = scheduleLink;
	}
	public String getPodcastLink() {
		return podcastLink;
	}
	public void setPodcastLink(String podcastLink) {
		this.podcastLink = podcastLink;
	}
	public void setLinksTable(Hashtable<String, String> linksTable) {
		this.linksTable = linksTable;
	}
	public Hashtable<String, String> getLinksTable() {
		return linksTable;
	}
	public static int getNumberOfParams() {
		return numberOfParams;
	}
	
	/**
	 * Returns true only when linksTable is set and has at least one entry. The four single-link
	 * fields never change the result, so a station with only contextLink set and no table yields
	 * false.
	 */
	public boolean IsLinkAvailable(){
		boolean ret = false;
		if (linksTable != null && linksTable.size() > 0){
			ret = true;
			if (linksTable.size() > 0 ||
				(contextLink != null && contextLink.length() >0) ||
				(showsLink != null && showsLink.length() >0) ||
				(scheduleLink != null && scheduleLink.length() >0) ||
				(podcastLink != null && podcastLink.length() >0) ){
					ret = true;
			}
		}
		return ret;
	}
}
