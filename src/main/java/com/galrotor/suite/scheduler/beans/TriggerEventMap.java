package com.galrotor.suite.scheduler.beans;

import java.io.Serializable;

/**
 * A trigger a task sends when one of its runs ends with the given event (succeeded or failed).
 */
public class TriggerEventMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String event;
	private String triggerString;
	private Task task;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getTriggerString() {
		return triggerString;
	}

	public void setTriggerString(String triggerString) {
		this.triggerString = triggerString;
	}

	public Task getTask() {
		return task;
	}

	public void setTask(Task task) {
		this.task = task;
	}

}
