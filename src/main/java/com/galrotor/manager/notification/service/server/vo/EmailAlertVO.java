/*
 * Holds one e-mail alert's delivery state for a user on top of AlertVO's fields: an EmailAlertDao
 * status, a retry count, the last update time and free-form delivery info. It is a plain mutable
 * bean with no checks, so its object fields start as null and its numbers as zero until they are
 * set.
 */
package com.galrotor.manager.notification.service.server.vo;

import com.galrotor.manager.notification.dao.EmailAlertDao;

import java.util.Date;

public class EmailAlertVO extends AlertVO 
{
	private long userId;
	private EmailAlertDao.Status status = null;
	private int numRetries = 0;
	private Date updateDate = null;
	private String deliveryInfo = null;
	
	public EmailAlertDao.Status getStatus() {
		return status;
	}
	public void setStatus(EmailAlertDao.Status status) {
		this.status = status;
	}
	public int getNumRetries() {
		return numRetries;
	}
	public void setNumRetries(int numRetries) {
		this.numRetries = numRetries;
	}
	public Date getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}
	public String getDeliveryInfo() {
		return deliveryInfo;
	}
	public void setDeliveryInfo(String deliveryInfo) {
		this.deliveryInfo = deliveryInfo;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}	
}
