/*
 * Holds descriptive fields for one data source: two names, an owner string, a type, a JNDI string
 * and a system flag. Instances are either created empty and filled through setters or created in
 * one call through the six-argument constructor.
 */
package com.galrotor.manager.api.rest.vo;

public class DSNInfo{
	/**
	 * An instance built here has every string null and isSystemDB false until the setters run.
	 */
	public DSNInfo(){}
	public DSNInfo(String datasourceName,String dsnName,String ownerForTableDisplay,String datasourceType,String jndi,boolean isSystemDB){
		this.datasourceName =datasourceName;
		this.dsnName=dsnName;
		this.ownerForTableDisplay=ownerForTableDisplay;
		this.datasourceType=datasourceType;
		this.jndi=jndi;
		this.isSystemDB =isSystemDB;
		
	}
	private  String datasourceName;
	private  String dsnName;
	private  String ownerForTableDisplay;
	private  boolean isSystemDB;
	private  String jndi;
	private  String datasourceType;
	
	
	public String getDatasourceName() {
		return datasourceName;
	}
	public void setDatasourceName(String datasourceName) {
		this.datasourceName = datasourceName;
	}
	public String getDsnName() {
		return dsnName;
	}
	public void setDsnName(String dsnName) {
		this.dsnName = dsnName;
	}
	public String getOwnerForTableDisplay() {
		return ownerForTableDisplay;
	}
	public void setOwnerForTableDisplay(String ownerForTableDisplay) {
		this.ownerForTableDisplay = ownerForTableDisplay;
	}
	/**
	 * The boolean accessor uses a get prefix, so JavaBeans introspection exposes it as the
	 * property isSystemDB rather than systemDB.
	 */
	public boolean getIsSystemDB() {
		return isSystemDB;
	}
	public void setIsSystemDB(boolean isSystemDB) {
		this.isSystemDB = isSystemDB;
	}
	public String getJndi() {
		return jndi;
	}
	public void setJndi(String jndi) {
		this.jndi = jndi;
	}
	public String getDatasourceType() {
		return datasourceType;
	}
	public void setDatasourceType(String datasourceType) {
		this.datasourceType = datasourceType;
	}
	

}
