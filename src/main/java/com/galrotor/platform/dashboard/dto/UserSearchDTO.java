package com.galrotor.platform.dashboard.dto;

import java.io.Serializable;

/**
 * A user found by the dashboard user search, with whether the user is already mapped to the
 * dashboard. Two DTOs are equal when they carry the same user id.
 */
public class UserSearchDTO implements Serializable {

	private static final long serialVersionUID = -3320470145539827301L;

	private long id;
	private String name;
	private String firstName;
	private String lastName;
	private Long partitionId;
	private boolean mapped;

	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the firstName
	 */
	public String getFirstName() {
		return firstName;
	}

	/**
	 * @param firstName
	 *            the firstName to set
	 */
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	/**
	 * @return the lastName
	 */
	public String getLastName() {
		return lastName;
	}

	/**
	 * @param lastName
	 *            the lastName to set
	 */
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * @return the partitionId
	 */
	public Long getPartitionId() {
		return partitionId;
	}

	/**
	 * @param partitionId
	 *            the partitionId to set
	 */
	public void setPartitionId(Long partitionId) {
		this.partitionId = partitionId;
	}

	/**
	 * @return the mapped
	 */
	public boolean isMapped() {
		return mapped;
	}

	/**
	 * @param mapped
	 *            the mapped to set
	 */
	public void setMapped(boolean mapped) {
		this.mapped = mapped;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof UserSearchDTO) {
			return this.id == ((UserSearchDTO) obj).getId();
		}
		return false;
	}

	@Override
	public int hashCode() {
		return (int) (this.id ^ (this.id >>> 32));
	}
}
