/*
 * Submits one Audience after rewriting each of its fields' logical field ids in place through
 * lookupActualId under LogicalField. A null field list is first replaced by an empty one stored on
 * the audience. The id returned by addAudience is recorded against the audience's previous id with
 * mapActualId, and then it replaces that id on the object.
 */
package com.galrotor.management.client.datafiltering.operations;

import com.galrotor.management.common.datafiltering.DfInterface;
import com.galrotor.management.common.datafiltering.objectmodel.Audience;
import com.galrotor.management.common.datafiltering.objectmodel.AudienceField;
import com.galrotor.management.common.datafiltering.objectmodel.LogicalField;
import com.galrotor.management.exceptions.AMSCheckedException;

import java.util.ArrayList;

public class AddAudience extends Operation {

  // -------------------------------------------------------------
  // Members
  // -------------------------------------------------------------
  private Audience audience;

  // -------------------------------------------------------------
  // Methods
  // -------------------------------------------------------------
  public Audience audience() {
    return this.audience;
  }

  public void setAudience(Audience audience) {
    this.audience = audience;
  }

  public void execute(DfInterface df) throws AMSCheckedException {

    // ------------------------------------------------------------------------
    // Convert from fields of audience that refer to logical fields by alias name
    // -------------------------------------------------------------------------
    ArrayList audienceFields = audience.getFields();
    // Storing the empty list back on the audience means addAudience always receives a non-null
    // field list.
    if (audienceFields == null) {
      audienceFields = new ArrayList();
      audience.setFields(audienceFields);
    }
    for (int i = 0; i < audienceFields.size(); i++) {

      AudienceField audienceField = (AudienceField)audienceFields.get(i);

      // logicalFieldId
      long logicalFieldId = lookupActualId(LogicalField.class, audienceField.getLogicalFieldId());
      // The field is updated in place, so the audience handed to addAudience carries the
      // translated ids.
      audienceField.setLogicalFieldId(logicalFieldId);
    }

    // Add Audience
    Long actualId = df.addAudience(audience);
    // mapActualId must run before setId so it receives the audience's old id; in the other order
    // both arguments would be the new id.
    mapActualId(audience.getClass(), audience.getId(), actualId);
    audience.setId( actualId);
  }
}
