/*
 * ArrayList of RadioStationServer entries; RadioStation reads it in list order for its URLs and
 * bit rate.
 */
package com.allemex.domain;

import java.util.ArrayList;

public class RadioStationServersList extends ArrayList<RadioStationServer> {

	private static final long serialVersionUID = 2694157828729226619L;

	public RadioStationServersList() {
		super();
	}

}
