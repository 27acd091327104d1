/*
 * Describes one listener endpoint by host and port, plus an optional master flag, priority, name,
 * weight, type and add-on agent port. Each constructor fills a different subset of these fields,
 * and the setters fill the rest.
 */
package com.galrotor.manager.api.rest.vo;

public class ListenerInfo {
	private String listenerHost;
	/**
	 * Port, agent port and master flag are boxed, so they stay null when nothing assigns them,
	 * while the int fields default to 0.
	 */
	private Integer listenerPort;
	private Integer addOnAgentPort;
	private Boolean isMasterListener;
	private int listenerPriority;
	private String listenerName;
	private int listenerWeight;
	private int listenerType;

	public ListenerInfo() {
		super();
	}

	/**
	 * Sets only host and port: isMasterListener, addOnAgentPort and listenerName stay null, and
	 * priority, weight and type stay 0.
	 */
	public ListenerInfo(String listenerHost, Integer listenerPort) {
		super();
		this.listenerHost = listenerHost;
		this.listenerPort = listenerPort;
	}

	public ListenerInfo(String listenerHost, Integer listenerPort, int listenerType) {
		super();
		this.listenerHost = listenerHost;
		this.listenerPort = listenerPort;
		this.listenerType = listenerType;
	}

	/**
	 * The only constructor that sets weight and type together with the master flag and priority;
	 * addOnAgentPort is set by no constructor, only through its setter.
	 */
	public ListenerInfo(String listenerHost, Integer listenerPort, Boolean isMasterListener, int listenerPriority,
			String listenerName, int listenerWeight, int listenerType) {
		super();
		this.listenerHost = listenerHost;
		this.listenerPort = listenerPort;
		this.isMasterListener = isMasterListener;
		this.listenerPriority = listenerPriority;
		this.listenerName = listenerName;
		this.listenerWeight = listenerWeight;
		this.listenerType = listenerType;
	}

	/**
	 * Sets everything except weight, type and addOnAgentPort, so weight and type remain 0 here,
	 * the same values the two-argument constructor leaves.
	 */
	public ListenerInfo(final String listenerHost, final Integer listenerPort,final Boolean isMasterListener, final int listenerPriority, String listenerName) {
		super();
		this.listenerHost = listenerHost;
		this.listenerPort = listenerPort;
		this.isMasterListener = isMasterListener;
		this.listenerPriority = listenerPriority;
		this.listenerName = listenerName;
	}

	public int getListenerWeight() {
		return listenerWeight;
	}

	public void setListenerWeight(int listenerWeight) {
		this.listenerWeight = listenerWeight;
	}

	public String getListenerHost() {
		return listenerHost;
	}

	public void setListenerHost(final String listenerHost) {
		this.listenerHost = listenerHost;
	}

	public Integer getListenerPort() {
		return listenerPort;
	}

	public void setListenerPort(final Integer listenerPort) {
		this.listenerPort = listenerPort;
	}

	public Integer getAddOnAgentPort() {
		return addOnAgentPort;
	}

	public void setAddOnAgentPort(final Integer addOnAgentPort) {
		this.addOnAgentPort = addOnAgentPort;
	}

	public Boolean getIsMasterListener() {
		return isMasterListener;
	}

	public void setIsMasterListener(final Boolean isMasterListener) {
		this.isMasterListener = isMasterListener;
	}

	public int getListenerPriority() {
		return listenerPriority;
	}

	public void setListenerPriority(int listenerPriority) {
		this.listenerPriority = listenerPriority;
	}

	public String getListenerName() {
		return listenerName;
	}

	public void setListenerName(String listenerName) {
		this.listenerName = listenerName;
	}

	public int getListenerType() {
		return listenerType;
	}

	public void setListenerType(int listenerType) {
		this.listenerType = listenerType;
	}

}
