/*
 * Declares notice data access on the generic base DAO keyed by Long: lookup by application and
 * token, full and active listings, bulk deletion by id and purging by cut-off date.
 */
package com.galrotor.manager.notification.dao;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.notification.datamodel.Notice;
import com.galrotor.manager.utils.dao.BaseDao;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface NoticeDao extends BaseDao<Notice, Long> {

    public List<Notice> getNotice(int applicationId, String appToken) throws DbAccessException;

    public List<Notice> getNotice() throws DbAccessException;

    /**
     * Takes a start offset, a row count and a map from property name to an ascending flag.
     */
    public List<Notice> getActiveNotice(int start, int count, Map<String, Boolean> sortCriteria) throws DbAccessException;

    public List<Notice> getActiveNotice() throws DbAccessException;

    void deleteByIds(Collection<Long> noticeIds) throws DbAccessException;

    void purgeOlder(Date cutOffDate) throws DbAccessException;
}
