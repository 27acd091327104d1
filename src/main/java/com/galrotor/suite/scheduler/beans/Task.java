/*
 * Mutable bean whose accessors store and return values as given, with no checks or copying. The
 * simple fields describe the task, and the Set fields link it to trigger maps, depended-on names,
 * runs and notifications. Each set getter hands back the stored set itself, so a caller that edits
 * that set edits the task. The creator appears twice, as the createdBy number and as the user
 * object, and nothing here keeps them in step.
 */
package com.galrotor.suite.scheduler.beans;

import com.galrotor.manager.security.datamodel.impl.UserImpl;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * A scheduled task: what is run (product, object type, object and payload), when (start date,
 * listening trigger, tasks it depends on) and by whom, with the triggers it fires on success or
 * failure and its runs. Tasks are also kept serialized in the Quartz job data, so the class and
 * the classes it holds are Serializable.
 */
public class Task implements Serializable {

	/**
	 * A fixed value, so serialized Tasks stay readable after fields are added. Changing a field's
	 * type would still break the reading of copies serialized earlier.
	 */
	private static final long serialVersionUID = 1L;

	private long taskId;
	private String name;
	private String description;
	private String productId;
	private String objectType;
	private String objectId;
	private String objectName;
	private String payload;
	private String groupId;
	private String tag;
	private String listeningTrigger;
	private Date scheduleStart;
	private String status;
	/**
	 * Stored as a long, while status above is a String; the two are separate fields, and neither
	 * is derived from the other.
	 */
	private long scheduleState;
	private long partitionId;
	/**
	 * Kept as a String, not a boolean; no value is checked or converted here.
	 */
	private String isHidden;
	private long createdBy;
	private Date createdTime;
	private Date modifiedTime;
	/**
	 * Not transient, so serializing a Task also writes this user object; a user that is not
	 * Serializable makes the write fail with NotSerializableException.
	 */
	private UserImpl user;
	/**
	 * triggers and triggers1 are two independent sets of TriggerEventMap; each has its own
	 * accessor pair, and neither is filled from the other.
	 */
	private Set<TriggerEventMap> triggers;
	private Set<TriggerEventMap> triggers1;
	/**
	 * Holds plain strings, not Task references, so nothing in this class resolves them or checks
	 * them against existing tasks.
	 */
	private Set<String> dependsOn;
	/**
	 * A Run in this set also holds a task field. Java serialization writes an object reached twice
	 * only once and restores the shared reference, so such a cycle does not loop.
	 */
	private Set<Run> runs;
	private Set<TaskNotification> taskNotifications;

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getListeningTrigger() {
		return listeningTrigger;
	}

	public void setListeningTrigger(String listeningTrigger) {
		this.listeningTrigger = listeningTrigger;
	}

	public Date getScheduleStart() {
		return scheduleStart;
	}

	public void setScheduleStart(Date scheduleStart) {
		this.scheduleStart = scheduleStart;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getScheduleState() {
		return scheduleState;
	}

	public void setScheduleState(long scheduleState) {
		this.scheduleState = scheduleState;
	}

	public long getPartitionId() {
		return partitionId;
	}

	public void setPartitionId(long partitionId) {
		this.partitionId = partitionId;
	}

	public String getIsHidden() {
		return isHidden;
	}

	public void setIsHidden(String isHidden) {
		this.isHidden = isHidden;
	}

	public long getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(long createdBy) {
		this.createdBy = createdBy;
	}

	public Date getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}

	public Date getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(Date modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	public UserImpl getUser() {
		return user;
	}

	public void setUser(UserImpl user) {
		this.user = user;
	}

	public Set<TriggerEventMap> getTriggers() {
		return triggers;
	}

	public void setTriggers(Set<TriggerEventMap> triggers) {
		this.triggers = triggers;
	}

	public Set<TriggerEventMap> getTriggers1() {
		return triggers1;
	}

	public void setTriggers1(Set<TriggerEventMap> triggers1) {
		this.triggers1 = triggers1;
	}

	public Set<String> getDependsOn() {
		return dependsOn;
	}

	public void setDependsOn(Set<String> dependsOn) {
		this.dependsOn = dependsOn;
	}

	public Set<Run> getRuns() {
		return runs;
	}

	public void setRuns(Set<Run> runs) {
		this.runs = runs;
	}

	public Set<TaskNotification> getTaskNotifications() {
		return taskNotifications;
	}

	public void setTaskNotifications(Set<TaskNotification> taskNotifications) {
		this.taskNotifications = taskNotifications;
	}

	@Override
	public String toString() {
		// Reads only scalar fields, so it never touches the sets or the user and works while they
		// are still null.
		return "Task[taskId=" + taskId + ", name=" + name + ", productId=" + productId + ", objectType=" + objectType
				+ ", objectId=" + objectId + ", status=" + status + "]";
	}

}
