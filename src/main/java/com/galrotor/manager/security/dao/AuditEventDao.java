/*
 * Persistence contract for AuditEvent records: single-record CRUD by long id, bulk delete, and
 * filtered queries. The filtered lookups share one set of filters: a list of severity levels, a
 * from/to date range passed as strings and, for the query-string variants, a list of user ids. The
 * HQL and SQL list methods each pair with a count method that takes the same query and filters
 * without the paging arguments. A caller can use the count as a total and page through results
 * with firstResults and maxResults. Every method declares DbAccessException.
 */
package com.galrotor.manager.security.dao;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.datamodel.AuditEvent;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface AuditEventDao
{
    public AuditEvent getAuditEvent( long id ) throws DbAccessException;
    
    public List<AuditEvent> getAllAuditEvents() throws DbAccessException;
    
    public void addAuditEvent( AuditEvent auditEvent ) throws DbAccessException;
    
    public void editAuditEvent( AuditEvent auditEvent ) throws DbAccessException;
    
    public void deleteAuditEvent( long id ) throws DbAccessException;
    
    public void deleteAllAuditEvents() throws DbAccessException;
    
    /**
     * Unlike the query-string variants, this lookup takes a single result limit plus a map of sort
     * aspects to Boolean flags, and no user list.
     */
    public List<AuditEvent> getAuditEventsByTypeAndDate( Integer resultLimit, Integer filter, List<Integer> severities, Map<String, Boolean> sortAspects, String fromDate, String toDate ) throws DbAccessException;
    
    public List<AuditEvent> getAuditEventsByHQL( String hqlQuery, Integer firstResults, Integer maxResults, List<Integer> severities, String fromDate, String toDate, List<Long> users ) throws DbAccessException;
    
    public Long getAuditEventsCount( List<Integer> severities, String fromDate, String toDate ) throws DbAccessException;
    public Long getAuditEventsCountByHQL( String hqlQuery, List<Integer> severities, String fromDate, String toDate, List<Long> users ) throws DbAccessException;
    
    /**
     * The query parameter keeps the name hqlQuery here too, while the method name says SQL.
     */
    public List<AuditEvent> getAuditEventsBySQL( String hqlQuery, Integer firstResults, Integer maxResults, List<Integer> severities, String fromDate, String toDate, List<Long> users ) throws DbAccessException;
    public Long getAuditEventsCountBySQL(String hqlQuery, List<Integer> severities, String fromDate, String toDate, List<Long> users) throws DbAccessException;    
    
    public List<AuditEvent> getAuditEventsByNamedQuery( String namedQuery, Integer firstResults, Integer maxResults, List<Integer> severities, String fromDate, String toDate, List<Long> users ) throws DbAccessException;
    
    public Long backupAuditData( Date backupDate ) throws DbAccessException;
}
