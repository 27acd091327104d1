/*
 * Declares the storage operations for audit events: lookup, add, edit and delete by id, bulk
 * delete, filtered and paged listings, matching counts, and a backup given a date. Listings take a
 * first-result index and page size plus filters on event type and start and end date, and the HQL,
 * SQL and named-query forms also take a partition list. The type-and-date, HQL and SQL listings
 * each have a count method with the same filters and no paging, so a caller can fetch one page and
 * size the whole result. Every operation reports failure as DbAccessException.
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
     * Unlike the query-string forms, this listing takes sort criteria and no partition list.
     */
    public List<AuditEvent> getAuditEventsByTypeAndDate( Integer firstResult, Integer pageSize, List<Integer> eventTypes, Map<String, Boolean> sortCriteria, String startDate, String endDate ) throws DbAccessException;
    
    /**
     * The query string and the paging values are passed in by the caller; the event types, dates
     * and partitions narrow the result.
     */
    public List<AuditEvent> getAuditEventsByHQL( String hqlQuery, Integer firstResult, Integer pageSize, List<Integer> eventTypes, String startDate, String endDate, List<Long> partitionList ) throws DbAccessException;
    
    /**
     * Takes the type and date filters of getAuditEventsByTypeAndDate without paging or sort
     * values.
     */
    public Long getAuditEventsCount( List<Integer> eventTypes, String startDate, String endDate ) throws DbAccessException;
    public Long getAuditEventsCountByHQL( String hqlQuery, List<Integer> eventTypes, String startDate, String endDate, List<Long> partitionList ) throws DbAccessException;
    
    /**
     * Same signature as the HQL version, but the query string is taken as SQL.
     */
    public List<AuditEvent> getAuditEventsBySQL( String sqlQuery, Integer firstResult, Integer pageSize, List<Integer> eventTypes, String startDate, String endDate, List<Long> partitionList ) throws DbAccessException;
    public Long getAuditEventsCountBySQL(String sqlQuery, List<Integer> eventTypes, String startDate, String endDate, List<Long> partitionList) throws DbAccessException;    
    
    /**
     * The only query-string listing here that has no count method alongside it.
     */
    public List<AuditEvent> getAuditEventsByNamedQuery( String namedQuery, Integer firstResult, Integer pageSize, List<Integer> eventTypes, String startDate, String endDate, List<Long> partitionList ) throws DbAccessException;
    
    public Long backupAuditData( Date backupDate ) throws DbAccessException;
}
