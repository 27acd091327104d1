/*
 * Declares insert (returning the generated ID) and update for count audit detail records.
 */
package com.galrotor.manager.tools.count.dao.hibernet;

import com.galrotor.manager.tools.count.datamodel.USMCountAuditDetail;

public interface USMCountAuditDetailDao {
    public long save(USMCountAuditDetail auditDetail);
    public void update(USMCountAuditDetail auditDetail);
}
