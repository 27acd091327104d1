package com.galrotor.manager.ldap;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.datamodel.Role;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The groups of the Platform by upper-case name, to check the group names of the LDAP reference
 * to group mappings.
 */
public class GroupListFilter {

	private static Logger logger = Logger.getLogger(GroupListFilter.class);

	/** group name in upper case -> group; group names are not case sensitive */
	protected Map<String, Role> groupMap = new HashMap<String, Role>();

	public GroupListFilter() throws DbAccessException {
		loadGroupList();
	}

	protected void loadGroupList() throws DbAccessException {
		List<Role> groups = RoleManager.getInstance().getAllGroups();
		if (groups != null) {
			for (Role group : groups) {
				if (group.getName() != null) {
					groupMap.put(group.getName().toUpperCase(), group);
				}
			}
		}
	}

	/**
	 * @return the groups by upper-case name
	 */
	public Map<String, Role> getGroupMap() {
		return groupMap;
	}

	/**
	 * @return true when a group of that name (ignoring case) exists
	 */
	public boolean groupExistsInASM(String groupName) {
		return groupName != null && groupMap.containsKey(groupName.trim().toUpperCase());
	}

	/**
	 * Resolve group names to group ids.
	 *
	 * @param groups	group names
	 * @param strict	true: every name must be a group; false: at least one must be
	 * @return the ids of the groups found
	 * @throws InvalidASMGroupReferenceException when a name (strict) or every name is unknown
	 */
	public List<Long> validateGroups(List<String> groups, boolean strict) throws InvalidASMGroupReferenceException {
		List<Long> result = new ArrayList<Long>();
		List<String> unknown = new ArrayList<String>();
		if (groups != null) {
			for (String group : groups) {
				if (groupExistsInASM(group)) {
					result.add(groupMap.get(group.trim().toUpperCase()).getId());
				} else {
					logger.debug("The [" + group + "] from the AM Group mapping doesn't exist in AM!");
					unknown.add(group);
				}
			}
		}
		if ((strict && !unknown.isEmpty()) || result.isEmpty()) {
			throw new InvalidASMGroupReferenceException("The following group list is not valid in AM:"
					+ (unknown.isEmpty() ? groups : unknown));
		}
		return result;
	}
}
