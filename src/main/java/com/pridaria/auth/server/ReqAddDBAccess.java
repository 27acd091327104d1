/*
 * Handles the "InsertDBAccess" request: validates the parameters, builds a DbAccess entry for the
 * user, partition and data source with an encrypted database password and a creation date, and
 * stores it through DbAccessManager unless that user already has an entry in the partition for the
 * same data source, compared case-insensitively. Success and the duplicate case both return a
 * response message instead of throwing.
 */
package com.pridaria.auth.server;

import com.galrotor.manager.utils.StringUtil;
import com.galrotor.management.security.DbAccessManager;
import com.galrotor.management.security.datamodel.DbAccess;
import com.galrotor.management.security.datamodel.impl.DbAccessImpl;
import com.pridaria.auth.control.DBAccessControl;
import com.galrotor.manager.web.auth.converter.resultsetxml.DbColumn;
import com.pridaria.auth.converter.resultsetxml.ObjectProperty;
import com.pridaria.auth.converter.resultsetxml.PropertyMapper;
import com.pridaria.auth.converter.resultsetxml.PropertyMapperManager;
import com.galrotor.manager.utils.IndustrialStrengthEncryption;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ReqAddDBAccess extends RequestInterface {
	public ReqAddDBAccess() {
		super("InsertDBAccess");
	}
	public String process(HashMap parameters) throws Exception {
		String xmlString = null;

		// Validate the incoming parameters.
		DBAccessControl.controlParameters(parameters, "InsertDBAccess");

		long userID = UserUtil.getUserID(parameters);
		String partitionIDString = (String) parameters.get("partition_id");
		// An absent or empty partition_id defaults to 100; a non-numeric value throws
		// NumberFormatException.
		long partitionID = StringUtil.isEmpty(partitionIDString) ? 100 : Long.parseLong(partitionIDString);
		String dataSource = (String) parameters.get("data_source");

		DbAccess newDbAccess = new DbAccessImpl(userID, partitionID, dataSource);

		newDbAccess.setDbLogin((String) parameters.get("db_login"));

		String password = (String) parameters.get("db_password");
		// A missing password is stored as the encryption of the empty string, not as null.
		if(password == null) {
		    password = "";
		}
		// Encrypt the password using the industrial-strength encryption method
		// before setting it.

		password = IndustrialStrengthEncryption.encrypt(password);
		newDbAccess.setDbPassword(password);
		newDbAccess.setCreateDate(new Date());
		DbAccessManager dbAccessManager = DbAccessManager.getManager();

		PropertyMapperManager propertyManager = PropertyMapperManager.getManager();

		// Each existing entry is inspected through its PropertyMapper, and only the property
		// mapped to column "data_source" is compared with the requested data source.
		Iterator results = dbAccessManager.getDbAccesses(userID, partitionID).iterator(); while (results.hasNext()) {
			Object row = results.next();
			PropertyMapper propertyMapper = propertyManager.getPropertyMapper(row.getClass());
			Iterator columns = propertyMapper.getEntrySet().iterator();
			while (columns.hasNext()) {
				Map.Entry mapEntry = (Map.Entry) columns.next();
				ObjectProperty objProperty = (ObjectProperty) mapEntry.getKey();
				DbColumn dbColumn = (DbColumn) mapEntry.getValue();
				// The data source must not already exist for this user and partition.
				if ((dbColumn.getColumnName().compareTo("data_source") == 0)
					&& (objProperty.getValue(row).toString().compareToIgnoreCase(dataSource) == 0)) {
					// Returns before addDbAccess, so a duplicate leaves the store unchanged.
					return ResponseUtils.getMessageForCode(getAction(), CODE_OBJECT_ALREADY_EXISTS);
				}
			}
		}

		// Persist the new instance.
		dbAccessManager.addDbAccess(newDbAccess);

		xmlString = ResponseUtils.getSuccessMessage(getAction());
		return xmlString;
	}
}
