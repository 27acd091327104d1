/*
 * Declares storage for count audit rows: lookup by exact date, rows before a date, rows in a date
 * range, and insert and update either through Hibernate or over a caller-supplied JDBC Connection.
 */
package com.galrotor.manager.tools.count.dao.hibernet;

import com.galrotor.manager.tools.count.datamodel.USMCountAudit;

import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.util.List;

public interface USMCountAuditDao {
    public USMCountAudit getByDateAdded(Date dateAdded);
    public List<USMCountAudit> getDateBefore(Date toDate);
    public long save(USMCountAudit appConf);
    public long save(USMCountAudit appConf, Connection connection) throws SQLException;
    public void update(USMCountAudit appConf, Connection connection) throws SQLException;
    public List<USMCountAudit> getFilteredReport(Date srtDate, Date endDate);
    public void update(USMCountAudit appConf);

}
