package com.galrotor.management.configuration.ibatis;

/**
 * Parameter object of the SQL map statements that select the configuration values of one
 * environment and user.
 */
public class PreferenceSelector {

	private final Integer envId;
	private final Long userId;

	public PreferenceSelector( Integer envId, Long userId) {
		this.envId = envId;
		this.userId = userId;
	}

	public Integer getEnvId() {
		return envId;
	}

	public Long getUserId() {
		return userId;
	}

	public String toString() {
		return "PreferenceSelector(env " + envId + ", user " + userId + ")";
	}
}
