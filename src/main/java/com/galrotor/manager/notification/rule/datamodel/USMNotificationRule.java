package com.galrotor.manager.notification.rule.datamodel;

/**
 * Persistent notification rule: a named rule of a numeric type (see
 * INotificationRuleExecutor.RULE_TYPE) whose settings are kept as JSON text in data; id 0 means
 * not yet saved.
 */
public class USMNotificationRule {
	private long id = 0;
	private String name;
	private int type;
	private String data;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
