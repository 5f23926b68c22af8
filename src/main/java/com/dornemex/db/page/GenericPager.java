/*
 * Fixed page position and total count, plus a data list that is set after construction.
 * ListPageContext.createGenericPager builds it and setDatas fills it.
 */
package com.dornemex.db.page;

import java.util.List;

/**
 * 分页结果：当前页、每页条数、总条数及当前页数据
 * 
 * 
 */
public class GenericPager<E> {

	private final int pageIndex;

	private final int pageSize;

	private final long totalCount;

	private List<E> datas;

	public GenericPager(int pageIndex, int pageSize, long totalCount) {
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.totalCount = totalCount;
	}

	/**
	 * 当前页第一行的索引（从 0 开始），第 1 页为首页
	 */
	public long getFirstRowIndexInPage() {
		// The cast comes before the multiply so large pages don't overflow int. Page 3 of size 10
		// gives 20. Page 0 gives a negative index.
		return (long) (pageIndex - 1) * pageSize;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public List<E> getDatas() {
		return datas;
	}

	/**
	 * Returns this so the call can be chained onto construction.
	 */
	public GenericPager<E> setDatas(List<E> datas) {
		this.datas = datas;
		return this;
	}

}
