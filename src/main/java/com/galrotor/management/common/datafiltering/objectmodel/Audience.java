package com.galrotor.management.common.datafiltering.objectmodel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An audience of the data filtering model, with the list of the <code>AudienceField</code>s
 * (logical fields) that identify its members.
 */
public class Audience implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id = 0;
    private String name;
    private ArrayList fields = new ArrayList();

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

    /**
     * @return the list of <code>AudienceField</code>s.
     */
    public ArrayList getFields() {
        return fields;
    }

    public void setFields(ArrayList fields) {
        this.fields = fields;
    }

    /**
     * @return true if the other audience has the same name and the same logical fields (in any
     *         order); the ids are not compared.
     */
    public boolean isMatch(Audience other) {
        if (other == null || (name == null ? other.name != null : !name.equalsIgnoreCase(other.name))) {
            return false;
        }
        ArrayList mine = logicalFieldIds(fields);
        ArrayList theirs = logicalFieldIds(other.fields);
        return mine.size() == theirs.size() && mine.containsAll(theirs);
    }

    private static ArrayList logicalFieldIds(ArrayList audienceFields) {
        ArrayList result = new ArrayList();
        for (int i = 0; audienceFields != null && i < audienceFields.size(); i++) {
            Long id = new Long(((AudienceField) audienceFields.get(i)).getLogicalFieldId());
            if (!result.contains(id)) {
                result.add(id);
            }
        }
        return result;
    }

    public String toString() {
        return "Audience(" + id + ", " + name + ", " + fields + ")";
    }
}
