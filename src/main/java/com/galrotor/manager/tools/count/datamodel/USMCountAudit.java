/*
 * Serializable snapshot of usage counts taken at one date, with one long counter per product area
 * and a free-text entitlement details string. Every counter starts at 0, so an area never set
 * reads as zero usage. The class contains no calculation of its own, only getters, setters and two
 * constructors.
 */
package com.galrotor.manager.tools.count.datamodel;

import java.io.Serializable;
import java.util.Date;

public class USMCountAudit implements Serializable {
	private long id;
	private Date dateAdded;
	private long interact=0;
	private long marketingOperations=0;
	private long marketingOperationsEnterprise=0;
	private long campaign=0;
	private long contactOptimize=0;
	private long platform=0;
	private long deliver=0;
	private long journey=0;
	private long linkConnector=0;
	private long collaborate=0;
	/**
	 * Stored exactly as given, and no format is enforced here.
	 */
	private String entDetails;

	/**
	 * Leaves dateAdded null and every counter at 0 until setters are called.
	 */
	public USMCountAudit() {
	}
	
	public String getEntDetails() {
		return entDetails;
	}

	public void setEntDetails(String entDetails) {
		this.entDetails = entDetails;
	}
	
	
	public long getCollaborate() {
		return collaborate;
	}
	
	public void setCollaborate(long collaborate) {
		this.collaborate = collaborate;
	}

	public long getLinkConnector() {
		return linkConnector;
	}

	public void setLinkConnector(long linkConnector) {
		this.linkConnector = linkConnector;
	}

	public long getJourney() {
		return journey;
	}

	public void setJourney(long journey) {
		this.journey = journey;
	}

	public long getDeliver() {
		return deliver;
	}

	public void setDeliver(long deliver) {
		this.deliver = deliver;
	}

	/**
	 * Sets only the date, and the counters keep their default of 0.
	 */
	public USMCountAudit(Date dateAdded) {
		this.dateAdded=dateAdded;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getInteract() {
		return interact;
	}
	public void setInteract(long interact) {
		this.interact = interact;
	}
	public long getMarketingOperations() {
		return marketingOperations;
	}
	public void setMarketingOperations(long marketingOperations) {
		this.marketingOperations = marketingOperations;
	}
	public long getCampaign() {
		return campaign;
	}
	public void setCampaign(long campaign) {
		this.campaign = campaign;
	}
	public long getContactOptimize() {
		return contactOptimize;
	}
	public void setContactOptimize(long contactOptimize) {
		this.contactOptimize = contactOptimize;
	}
	public Date getDateAdded() {
		return dateAdded;
	}
	public void setDateAdded(Date dateAdded) {
		this.dateAdded = dateAdded;
	}
	public long getMarketingOperationsEnterprise() {
		return marketingOperationsEnterprise;
	}
	public void setMarketingOperationsEnterprise(long marketingOperationsEnterprise) {
		this.marketingOperationsEnterprise = marketingOperationsEnterprise;
	}
	public long getPlatform() {
		return platform;
	}
	public void setPlatform(long platform) {
		this.platform = platform;
	}
	
}
