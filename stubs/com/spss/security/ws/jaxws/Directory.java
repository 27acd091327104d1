/*
 * Part of the stand-in for the SPSS security web service (not served by any package registry): the
 * security directory of one server, kept in memory. It holds users, groups and roles as
 * principals, each with its associated principals, the passwords of users and the actions of
 * roles. Principal ids are "//" + kind letter (u, g or r) + provider id + "//" + name, e.g.
 * "//uNative//jdoe". One directory is kept per server address (host and port), so every port opened
 * on the same address sees the same principals. The directory starts empty and has no actions
 * defined, so its action list is empty and roles made in it allow no actions.
 */
package com.spss.security.ws.jaxws;

import com.spss.security.schema.jaxb.ActionDetail;
import com.spss.security.schema.jaxb.ActionList;
import com.spss.security.schema.jaxb.AssociatedPrincipals;
import com.spss.security.schema.jaxb.PrincipalData;
import com.spss.security.schema.jaxb.PrincipalInfo;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Directory {

    static final String NATIVE_PROVIDER = "Native";

    static final char USER = 'u';
    static final char GROUP = 'g';
    static final char ROLE = 'r';

    private static final Map<String, Directory> DIRECTORIES = new HashMap<String, Directory>();

    private final Map<String, Entry> principals = new HashMap<String, Entry>();

    private final Set<String> actions = new LinkedHashSet<String>();

    private static class Entry {
        String id;
        char kind;
        String name;
        byte[] passwordHash;
        List<String> associated = new ArrayList<String>();
        List<String> actionIds = new ArrayList<String>();
    }

    /**
     * The directory of the server the given service address points at.
     */
    static Directory forServer(URL address) {
        String key = (address == null) ? "" : (address.getHost() + ":" + address.getPort()).toLowerCase();
        synchronized (DIRECTORIES) {
            Directory directory = DIRECTORIES.get(key);
            if (directory == null) {
                directory = new Directory();
                DIRECTORIES.put(key, directory);
            }
            return directory;
        }
    }

    static String principalId(char kind, String provider, String name) {
        return "//" + kind + provider + "//" + name;
    }

    private static byte[] hash(String password) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private Entry find(String id) throws SecurityServiceException {
        Entry entry = (id == null) ? null : principals.get(id);
        if (entry == null) {
            throw new SecurityServiceException("NO_PRINCIPAL: " + id);
        }
        return entry;
    }

    private List<String> checkedAssociations(List<String> ids) throws SecurityServiceException {
        List<String> result = new ArrayList<String>();
        for (String id : ids) {
            Entry entry = find(id);
            if (!result.contains(entry.id)) {
                result.add(entry.id);
            }
        }
        return result;
    }

    private PrincipalInfo info(Entry entry) {
        PrincipalInfo info = new PrincipalInfo();
        info.setID(entry.id);
        info.setDisplayName(entry.name);
        info.setIsUser(entry.kind == USER);
        info.setIsGroup(entry.kind == GROUP);
        return info;
    }

    synchronized PrincipalData getPrincipalData(String id) throws SecurityServiceException {
        Entry entry = find(id);
        PrincipalData data = new PrincipalData();
        data.setName(entry.name);
        data.setPrincipalInfo(info(entry));
        AssociatedPrincipals associated = new AssociatedPrincipals();
        for (String associatedId : entry.associated) {
            Entry other = principals.get(associatedId);
            if (other != null) {
                associated.getPrincipalInfo().add(info(other));
            }
        }
        data.setAssociatedPrincipals(associated);
        return data;
    }

    /**
     * Adds a user or group and returns its id.
     */
    synchronized String create(char kind, String provider, String name, String password, List<String> associated)
            throws SecurityServiceException {
        if (name == null || name.trim().length() == 0) {
            throw new SecurityServiceException("INVALID_PRINCIPAL: no name given");
        }
        String id = principalId(kind, (provider == null) ? NATIVE_PROVIDER : provider, name);
        if (principals.containsKey(id)) {
            throw new SecurityServiceException("PRINCIPAL_EXISTS: " + id);
        }
        Entry entry = new Entry();
        entry.id = id;
        entry.kind = kind;
        entry.name = name;
        entry.associated = checkedAssociations(associated);
        if (kind == USER) {
            if (password == null) {
                throw new SecurityServiceException("INVALID_PASSWORD: a user needs a password");
            }
            entry.passwordHash = hash(password);
        }
        principals.put(id, entry);
        return id;
    }

    /**
     * Sets a new password (when one is given) and replaces the associated principals.
     */
    synchronized String update(String id, String password, List<String> associated) throws SecurityServiceException {
        Entry entry = find(id);
        List<String> newAssociations = checkedAssociations(associated);
        if (password != null) {
            if (entry.kind != USER) {
                throw new SecurityServiceException("INVALID_PRINCIPAL: only users have a password: " + id);
            }
            entry.passwordHash = hash(password);
        }
        entry.associated = newAssociations;
        return id;
    }

    /**
     * Adds a role of the native provider allowing the given actions, and returns its id.
     */
    synchronized String createRole(String name, List<String> actionIds) throws SecurityServiceException {
        for (String actionId : actionIds) {
            if (!actions.contains(actionId)) {
                throw new SecurityServiceException("NO_ACTION: " + actionId);
            }
        }
        String id = create(ROLE, NATIVE_PROVIDER, name, null, new ArrayList<String>());
        principals.get(id).actionIds = new ArrayList<String>(actionIds);
        return id;
    }

    synchronized ActionList getActionList() {
        ActionList list = new ActionList();
        for (String actionId : actions) {
            ActionDetail detail = new ActionDetail();
            detail.setId(actionId);
            list.getActionDetail().add(detail);
        }
        return list;
    }

    /**
     * The id of the user the name signs in as: a full principal id, or the name of a native user.
     */
    private static String userId(String userName) {
        return (userName != null && userName.startsWith("//")) ? userName
                : principalId(USER, NATIVE_PROVIDER, userName);
    }

    /**
     * Checks a user's password; throws NOT_AUTHENTICATED when the user is unknown or the password
     * is wrong.
     */
    synchronized void authenticate(String userName, String password) throws SecurityServiceException {
        Entry entry = (userName == null) ? null : principals.get(userId(userName));
        if (entry == null || entry.kind != USER || password == null
                || !Arrays.equals(entry.passwordHash, hash(password))) {
            throw new SecurityServiceException("NOT_AUTHENTICATED: " + userName);
        }
    }

    synchronized void setPassword(String userName, String password) throws SecurityServiceException {
        find(userId(userName)).passwordHash = hash(password);
    }
}
