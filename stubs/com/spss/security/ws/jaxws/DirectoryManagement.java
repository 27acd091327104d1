/*
 * Stand-in for com.spss.security.ws.jaxws.DirectoryManagement, the port of the SPSS directory
 * management web service (not served by any package registry). It reads and changes the in-memory
 * security directory of the server its service was opened for.
 */
package com.spss.security.ws.jaxws;

import com.spss.security.schema.jaxb.ActionList;
import com.spss.security.schema.jaxb.ModifiedPrincipal;
import com.spss.security.schema.jaxb.NewPrincipal;
import com.spss.security.schema.jaxb.NewRoleDefinition;
import com.spss.security.schema.jaxb.PrincipalData;
import com.spss.security.schema.jaxb.PrincipalType;

public class DirectoryManagement extends SecuredPort {

    private static final String VERSION = "in-memory directory management 1.0";

    private final Directory directory;

    DirectoryManagement(Directory directory) {
        this.directory = directory;
    }

    /**
     * The principal with this id; a fault "NO_PRINCIPAL" when there is none.
     */
    public PrincipalData getPrincipalData(String principalId) throws SecurityServiceException {
        return directory.getPrincipalData(principalId);
    }

    /**
     * Creates the user or group and returns its principal id.
     */
    public String createPrincipal(NewPrincipal newPrincipal) throws SecurityServiceException {
        char kind = (newPrincipal.getType() == PrincipalType.GROUP) ? Directory.GROUP : Directory.USER;
        return directory.create(kind, newPrincipal.getProviderID(), newPrincipal.getUserID(),
                newPrincipal.getUserPassword(), newPrincipal.getAssociatedPrincipalID());
    }

    /**
     * Sets the principal's new password, if one is given, and replaces its associated principals
     * with the given list. Returns the principal id.
     */
    public String updatePrincipal(ModifiedPrincipal modifiedPrincipal) throws SecurityServiceException {
        return directory.update(modifiedPrincipal.getPrincipalID(), modifiedPrincipal.getUserPassword(),
                modifiedPrincipal.getAssociatedPrincipalID());
    }

    /**
     * The actions the directory knows; the locale of their descriptions is not used here.
     */
    public ActionList getActionList(String locale) throws SecurityServiceException {
        return directory.getActionList();
    }

    /**
     * Creates a role of the native provider that allows the given actions; returns its id.
     */
    public String createRoleDefinition(NewRoleDefinition roleDefinition) throws SecurityServiceException {
        return directory.createRole(roleDefinition.getName(), roleDefinition.getActionID());
    }

    public String getVersion() {
        return VERSION;
    }
}
