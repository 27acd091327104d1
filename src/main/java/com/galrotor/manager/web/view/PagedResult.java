package com.galrotor.manager.web.view;

import com.galrotor.manager.utils.SortInfo;

public class PagedResult<T> {

	/**
	 * Number of items in a page
	 */
	private long pageSize = 10;
	
	/** 
	 * Current page number 
	 */
	private long currentPageNum;

	/**
	 * Total number of items in a paged result. 
	 * Note that this is the absolute number of items across all the 
	 * pages. Thus, the number of items in the current page is, at the most,
	 * pageSize   
	 */
	private long totalResults;
	
	private boolean isSorted;
	private SortInfo[] sortInfo;
		
	/**
	 * The result of the last executed paged query 
	 */
	private T[] currentPageData;
	
	public long getPageSize() {
		return pageSize;
	}

	public void setPageSize(long pageSize) {
		this.pageSize = pageSize;
	}

	public long getCurrentPageNum() {
		return currentPageNum;
	}

	public void setCurrentPageNum(long currentPageNum) {
		this.currentPageNum = currentPageNum;
	}

	public long getTotalResults() {
		return totalResults;
	}

	public void setTotalResults(long totalResults) {
		this.totalResults = totalResults;
	}

	public boolean isSorted() {
		return isSorted;
	}

	public void setSorted(boolean isSorted) {
		this.isSorted = isSorted;
	}

	public SortInfo[] getSortInfo() {
		return sortInfo;
	}

	public void setSortInfo(SortInfo[] sortInfo) {
		this.sortInfo = sortInfo;
	}

	public T[] getCurrentPageData() {
		return currentPageData;
	}

	public void setCurrentPageData(T[] currentPage) {
		this.currentPageData = currentPage;
	}

	public long getTotalPages()
	{
		long totalPages = 0;
		if (pageSize > 0 && totalResults > 0)
		{
			totalPages = 1+(totalResults-1)/pageSize;
		}
		return totalPages;	
	}		
}
