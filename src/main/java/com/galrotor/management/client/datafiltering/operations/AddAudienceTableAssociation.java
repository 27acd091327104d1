/*
 * Links an audience to a data table within a data configuration, then makes that table and
 * audience the manager's configured defaults. execute translates the association's table, audience
 * and config ids through lookupActualId, writes them back on the association and passes them to
 * addAudienceTable. updateAudienceTableDefaults then fetches the table and audience by id from the
 * same DfInterface and stores their names in two configuration properties. Configuration and
 * lookup failures there are only logged as warnings, so the association already added stays in
 * place and execute still completes.
 */
package com.galrotor.management.client.datafiltering.operations;

import com.galrotor.management.common.datafiltering.DfInterface;
import com.galrotor.management.common.datafiltering.objectmodel.Audience;
import com.galrotor.management.common.datafiltering.objectmodel.AudienceTableAssociation;
import com.galrotor.management.common.datafiltering.objectmodel.DataConfiguration;
import com.galrotor.management.common.datafiltering.objectmodel.DataTable;
import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.StringProperty;
import com.galrotor.manager.exceptions.ConfigurationElementException;

import org.apache.log4j.Logger;

public class AddAudienceTableAssociation extends Operation {

  private static final Logger logger = Logger.getLogger(AddAudienceTableAssociation.class);

  private AudienceTableAssociation audienceTableAssociation;

  public AudienceTableAssociation getAudienceTableAssociation() {
    return audienceTableAssociation;
  }

  public void setAudienceTableAssociation(AudienceTableAssociation audienceTableAssociation) {
    this.audienceTableAssociation = audienceTableAssociation;
  }

  public void execute(DfInterface df) throws AMSCheckedException {

    // tableId assocated to aliasName
    long tableId = lookupActualId(DataTable.class, audienceTableAssociation.getTableId());
    // Each translated id is written back before the add call, so after execute the association
    // object holds the server-side ids.
    audienceTableAssociation.setTableId(tableId);

    // audienceId assocated to aliasName
    long audienceId = lookupActualId(Audience.class, audienceTableAssociation.getAudienceId());
    audienceTableAssociation.setAudienceId(audienceId);

    // configId assocated to aliasName
    long configId = lookupActualId(DataConfiguration.class, audienceTableAssociation.getConfigId());
    audienceTableAssociation.setConfigId(configId);

    // Add AudienceTable
    df.addAudienceTable(new Long(audienceId), new Long(tableId), new Long(configId));

    // Set the audience table in platform
    updateAudienceTableDefaults(df, tableId, audienceId);
  }

  /**
   * Update the platform default system table and audience names in manager
   */
  private void updateAudienceTableDefaults(DfInterface df, long tableId, long audienceId)
  {
    // The guard keeps the message string from being built when trace logging is off.
    if (logger.isTraceEnabled())
    {
      logger.trace("Set Default table to: " + tableId + " and audience to: " + audienceId);
    }

    try
    {
      IConfigurationManager configurationManager = ConfigurationManager.getInstance();

      // Get the Default table name
      ConfigurationElement eleTable = configurationManager.getElementByPath("Manager|datafiltering|defaultTableName");
      // The element at this path is cast to StringProperty; a different element type throws
      // ClassCastException, which none of the catch blocks below handle, so it leaves execute.
      StringProperty propTable = (StringProperty) eleTable;

      String tableName = propTable.getValue();
      tableName = (tableName == null) ? "" : tableName.trim();

      // Get the Default audience name
      ConfigurationElement eleAudience = configurationManager.getElementByPath("Manager|datafiltering|defaultAudienceName");
      StringProperty propAudience = (StringProperty) eleAudience;

      String audienceName = propAudience.getValue();
      audienceName = (audienceName == null) ? "" : audienceName.trim();

      // Set the table name value
      DataTable table = df.getDataTableById(new Long(tableId));
      // The property is overwritten with the name returned by getDataTableById for the translated
      // id, not with any value read above.
      propTable.setString_value(table.getName());
      // Each property is saved by its own update call, so if fetching the audience or saving its
      // name fails, the table default has already been changed.
      configurationManager.update(propTable);

      // Set the audience value
      Audience audience = df.getAudienceById(new Long(audienceId));
      propAudience.setString_value(audience.getName());
      configurationManager.update(propAudience);

    }
    catch (ConfigurationElementException cee)
    {
      // The three catch blocks cover the configuration element exception and two different
      // AMSCheckedException classes that share a simple name across packages; each only logs, so
      // the add already made stands.
      logger.warn("Failed to set default table and audience values", cee);
    }
    catch (com.galrotor.manager.exceptions.AMSCheckedException ace)
    {
      logger.warn("Failed to set default table and audience values", ace);
    }
    catch (AMSCheckedException ace)
    {
      logger.warn("Failed to set default table and audience values", ace);
    }

  }
}
