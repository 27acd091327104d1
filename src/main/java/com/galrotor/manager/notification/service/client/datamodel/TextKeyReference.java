package com.galrotor.manager.notification.service.client.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Basically this is a wrapper for a fragment which refers to
// a resource bundle key for its content rather than actual content
class TextKeyReference implements Fragment {

	/**
	 * With no args the argument list is empty; the list is fixed-size, so adding to it throws.
	 */
	public TextKeyReference(String key, String... args) {
		this.key = key;
		this.arguments = Arrays.asList(args);
	}

	public String getKey() {
		return key;
	}

	public List<String> getArguments() {
		return arguments;
	}

	private String key;
	private List<String> arguments = new ArrayList<String>();
}
