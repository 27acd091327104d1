/*
 * Holds a message's fragments in two ordered lists, one for the header and one for the body. Every
 * accessor goes through getSectionList to pick the list it works on.
 */
package com.galrotor.manager.notification.service.client.datamodel;

import java.util.ArrayList;
import java.util.List;

public class MessageContent {
	
	public static enum Section {
		HEADER,
		BODY
	};
	
	public void addFragment(Section section, Fragment fragment) {
		List<Fragment> fragments = getSectionList(section);
		fragments.add(fragment);
	}
	
	/**
	 * Returns the internal list itself, so a caller that adds to it changes this content.
	 */
	public List<Fragment> getFragments(Section section) {
		return getSectionList(section);
	}
	public void setFragments(Section section, List<Fragment> fragments) {
		List<Fragment> sectionList = getSectionList(section);
		sectionList.clear();
		sectionList.addAll(fragments);
	}
	
	/**
	 * Any section other than HEADER, null included, selects the body list.
	 */
	private List<Fragment> getSectionList(Section section) {
		List<Fragment> result = bodyFragments;
		if (section == Section.HEADER) {
			result = headerFragments;
		}
		return result;
	}
	
	List<Fragment> headerFragments = new ArrayList<Fragment>();
	List<Fragment> bodyFragments = new ArrayList<Fragment>();
}
