/*
 * Extends BaseDao with getPage, which returns one page of filtered, sorted entities given a page
 * number and page size.
 */
package com.galrotor.manager.utils.dao;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.utils.SortInfo;
import com.galrotor.manager.utils.dao.criteria.ICondition;

import java.util.List;

public interface PagedBaseDao<E, ID> extends BaseDao<E, ID> {
	public List<E> getPage(ICondition filter, SortInfo[] orderBy, int pageNumber, int pageSize) throws DbAccessException;
}
