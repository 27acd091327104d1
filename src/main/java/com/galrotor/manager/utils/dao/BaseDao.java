/*
 * Declares generic data access for an entity type E keyed by ID: add, update, delete by object or
 * id, single and batch lookup, counting and listing under an ICondition filter with SortInfo
 * ordering, and bulk saving. It also offers creation of an unsaved in-memory instance, the one
 * operation declared without DbAccessException.
 */
package com.galrotor.manager.utils.dao;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.utils.SortInfo;
import com.galrotor.manager.utils.dao.criteria.ICondition;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface BaseDao<E, ID> {
    public ID add(E obj) throws DbAccessException;
    public E update(E obj) throws DbAccessException;
    public void delete(E obj) throws DbAccessException;
    public void deleteById(ID id) throws DbAccessException;
    public E getById(ID id) throws DbAccessException;
    public Set<E> getByIds(Collection<ID> ids) throws DbAccessException;
    public long getCount(ICondition filter) throws DbAccessException;
    public List<E> getAll(ICondition filter, SortInfo[] orderBy) throws DbAccessException;
    public void bulkSave(Collection<E> objs) throws DbAccessException;
    public E createNewInMemoryEntity();
}
