/*
 * Translates a list of name-based assignment records into Assignment objects and submits them all
 * in one call. For each AssignmentByName, execute passes its data object id through lookupActualId
 * under DataFilter and its namespace id under DataConfiguration. It resolves the principal name to
 * a user id when the type is 1 and to a group id otherwise, using a UserIdLookup built on first
 * use, and copies the principal type. The nested AssignmentByName can also resolve its own
 * principal id on demand: when the stored id is 0, it builds a lookup against the security URL.
 */
package com.galrotor.management.client.datafiltering.operations;

import com.galrotor.management.common.ASMAccessFactory;
import com.galrotor.management.common.IASMAccess;
import com.galrotor.management.common.UserIdLookup;
import com.galrotor.management.common.datafiltering.DfInterface;
import com.galrotor.management.common.datafiltering.objectmodel.DataConfiguration;
import com.galrotor.management.common.datafiltering.objectmodel.DataFilter;
import com.galrotor.management.common.objectsecurity.objectmodel.Assignment;
import com.galrotor.management.configuration.remote.URLFactory;
import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.management.exceptions.AMSIOException;

import java.net.URL;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class AddAssignments extends Operation {

  // -------------------------------------------------------------
  // Members
  // -------------------------------------------------------------
  private UserIdLookup userIdLookup;
  /**
   * Holds AssignmentByName elements; execute casts each one, so an element of any other type
   * raises ClassCastException, and a null list fails at size().
   */
  private ArrayList assignments;

  // -------------------------------------------------------------
  // Methods
  // -------------------------------------------------------------
  public synchronized UserIdLookup getUserIdLookup() throws AMSIOException {
    // The lookup is built once and reused; the method is synchronized so concurrent callers share
    // one instance, and any construction exception is rethrown as AMSIOException.urlUnavailable.
    if (userIdLookup == null) {
      try {
        IASMAccess asmAccess = null;
        userIdLookup = new UserIdLookup(asmAccess);
      }
      catch (Exception e) { // convert Exception to AMSCheckedException
        throw AMSIOException.urlUnavailable(e);
      }
    }
    return userIdLookup;
  }

  public ArrayList getAssignments() {
    return assignments;
  }

  public void setAssignments(ArrayList assignments) {
    this.assignments = assignments;
  }

  public void execute(DfInterface df) throws AMSCheckedException {

    ArrayList translatedAssignments = new ArrayList();
    int assignmentsSize = assignments.size();
    for (int i = 0; i < assignmentsSize; i++) {
      // Each element's data object id is translated under DataFilter, so the data object an
      // assignment names is taken to be a data filter.
      AssignmentByName assignmentByName = (AssignmentByName) assignments.get(i);

      // dataFilterId
      long dataFilterId = lookupActualId(DataFilter.class, assignmentByName.getDataObjectId());

      // NamespaceId
      long namespaceId = lookupActualId(DataConfiguration.class, assignmentByName.getNamespaceId());

      // PrincipalType, PrincipalId (type 1 is a user, anything else a group)
      long principalId = 0;
      // Only principal type 1 resolves through getUserId; every other value, including 0, goes
      // through getGroupId, so type 2 with name "sales" yields the group id for "sales".
      if (assignmentByName.getPrincipalType() == 1) {
        principalId = getUserIdLookup().getUserId(assignmentByName.getPrincipalName());
      }
      else {
        principalId = getUserIdLookup().getGroupId(assignmentByName.getPrincipalName());
      }

      // add a new Assignment to translatedAssignments
      Assignment assignment = new Assignment();
      // A new Assignment receives the translated ids while the source AssignmentByName keeps its
      // original ids, unlike the other operations here, which write ids back into their inputs.
      assignment.setNamespaceId(namespaceId);
      assignment.setDataObjectId(dataFilterId);
      assignment.setPrincipalType(assignmentByName.getPrincipalType());
      assignment.setPrincipalId(principalId);
      translatedAssignments.add(assignment);
    }

    // All assignments go out in a single call after the loop, so a lookup failure part way through
    // sends none of them.
    df.addAssignments(translatedAssignments);
  }

  /**
   * Assignment that also carries a principal name, so a principal can be named instead of given by
   * numeric id.
   */
  public static class AssignmentByName extends Assignment {
    private static final long serialVersionUID = 1L;
    private String principalName;

    public AssignmentByName() {
    }

    public String getPrincipalName() {
      return principalName;
    }

    /**
     * A nonzero stored id is returned as is. Otherwise the name is looked up as a user (never as a
     * group) through an ASM access opened on the security URL with "Manager". The result is
     * stored, so later calls skip the lookup. On any exception the failure is logged and 0 is
     * stored.
     */
    public long getPrincipalId() {

      long principalId = super.getPrincipalId();
      if (principalId != 0) {
        return principalId;
      }

      // Lookup the principal id in ASM based on the principalName
      try {
        URL url = URLFactory.getSecurityURL();
        String urlString = url.toString();

        IASMAccess asmAccess = ASMAccessFactory.newInstance(urlString, "Manager");

        UserIdLookup userIdLookup = new UserIdLookup(asmAccess);
        principalId = userIdLookup.getUserId(this.principalName);
        setPrincipalId(principalId);
      }
      catch (Exception excp) {
        Logger.getLogger(getClass()).error("Failed to get principalId for user '" + this.principalName + "'", excp);
        setPrincipalId(0);
      }

      return principalId;
    }

    public void setPrincipalName(String principalName) {
      this.principalName = principalName;
    }
  }
}
