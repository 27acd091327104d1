package com.galrotor.management.configuration.ibatis;

/**
 * Parameter object of the SQL map statements that select the configuration values of one
 * environment and user.
 */
public class PreferenceSelector {

	private Integer envId;
	private Long userId;

	public PreferenceSelector() {
	}

	public PreferenceSelector( Integer envId, Long userId) {
		this.envId = envId;
		this.userId = userId;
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
		return "PreferenceSelector(env " + envId + ", user " + userId + ")";
	}
}
