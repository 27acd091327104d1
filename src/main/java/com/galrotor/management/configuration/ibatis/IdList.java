package com.galrotor.management.configuration.ibatis;

import java.util.ArrayList;
import java.util.List;

/**
 * Parameter object of the SQL map statements that work on a list of configuration element ids,
 * optionally limited to one environment and user.
 */
public class IdList {

	private List<Integer> ids;
	private Integer envId;
	private Long userId;

	public IdList() {
		this.ids = new ArrayList<Integer>();
	}

	public IdList( List<Integer> ids) {
		this.ids = ids == null ? new ArrayList<Integer>() : ids;
	}

	public List<Integer> getIds() {
		return ids;
	}

	public Integer getEnvId() {
		return envId;
	}

	public void setEnvId( Integer envId) {
		this.envId = envId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId( Long userId) {
		this.userId = userId;
	}

	public String toString() {
		return "IdList(" + ids + ", env " + envId + ", user " + userId + ")";
	}
}
