package com.galrotor.manager.security.datamodel;

import java.util.Date;

/**
 * This is one archived password per user, ordered by seqNum, with the date it was archived.
 */
public interface PwHistory {
	/**
	 * @return user id
	 */
	public long getUserId();

	/**
	 * @param userId
	 */
	public void setUserId(long userId);

	/**
	 * @return seqNum
	 */
	public long getSeqNum();

	/**
	 * @param seqNum
	 */
	public void setSeqNum(long seqNum);

	/**
	 * @return password
	 */
	public String getPassword();

	/**
	 * @param password
	 */
	public void setPassword(String password);

	/**
	 * @return Date
	 */
	public Date getArchiveDate();

	/**
	 * @param archiveDate
	 */
	public void setArchiveDate(Date archiveDate);
}
