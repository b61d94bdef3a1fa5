/*
 * Describes one streaming server of a station: an id, an address, a list of ports, a mount, a
 * format and a bit rate, all stored as strings. RadioStation uses the address and ports to build
 * stream URLs and parses the first server's bit rate string.
 */
package com.allemex.domain;

import java.util.Vector;

public class RadioStationServer {

	/**
	 * Set to 6, which matches the six instance fields below. It is shared by all instances.
	 */
	private static int numberOfParams = 6;

	private String serverId;
	private String serverIpAddress;
	/**
	 * Read by RadioStation.getServersUrls, which yields one URL for each entry, in order.
	 */
	private Vector<String> serverPorts;
	private String serverMount;
	private String streamFormat;
	private String streamBitRate;

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerIpAddress() {
		return serverIpAddress;
	}

	public void setServerIpAddress(String serverIpAddress) {
		this.serverIpAddress = serverIpAddress;
	}

	public Vector<String> getServerPorts() {
		return serverPorts;
	}

	public void setServerPorts(Vector<String> serverPorts) {
		this.serverPorts = serverPorts;
	}

	public String getServerMount() {
		return serverMount;
	}

	public void setServerMount(String serverMount) {
		this.serverMount = serverMount;
	}

	public String getStreamFormat() {
		return streamFormat;
	}

	public void setStreamFormat(String streamFormat) {
		this.streamFormat = streamFormat;
	}

	public String getStreamBitRate() {
		return streamBitRate;
	}

	public void setStreamBitRate(String streamBitRate) {
		this.streamBitRate = streamBitRate;
	}

	public static int getNumberOfParams() {
		return numberOfParams;
	}

}
