/*
 * Records one archived password of a user, numbered by seqNum, as a serializable bean. Equality
 * and hash use only the pair userId and seqNum, so two entries with the same pair are duplicates
 * whatever their password or archive date.
 */
package com.galrotor.manager.security.datamodel.impl;

import com.galrotor.manager.security.datamodel.PwHistory;
import java.io.Serializable;
import java.util.Date;

/**
 * A former password of a user, kept to refuse its reuse.
 */
public class PwHistoryImpl implements PwHistory, Serializable {

	private static final long serialVersionUID = 1L;

	private long userId;
	private long seqNum;
	private String password;
	private Date archiveDate;

	public PwHistoryImpl() {
	}

	public PwHistoryImpl(long userId, long seqNum, String password, Date archiveDate) {
		this.userId = userId;
		this.seqNum = seqNum;
		this.password = password;
		this.archiveDate = archiveDate;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getSeqNum() {
		return seqNum;
	}

	public void setSeqNum(long seqNum) {
		this.seqNum = seqNum;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Date getArchiveDate() {
		return archiveDate;
	}

	public void setArchiveDate(Date archiveDate) {
		this.archiveDate = archiveDate;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof PwHistoryImpl)) return false;
		PwHistoryImpl o = (PwHistoryImpl) other;
		return userId == o.userId && seqNum == o.seqNum;
	}

	@Override
	public int hashCode() {
		// Example: userId 1 and seqNum 2 give 37*17+1 = 630, then 37*630+2 = 23312. Each long is
		// first folded to 32 bits by xoring its high half into its low half.
		int result = 17;
		result = 37 * result + (int) (userId ^ (userId >>> 32));
		result = 37 * result + (int) (seqNum ^ (seqNum >>> 32));
		return result;
	}

}
