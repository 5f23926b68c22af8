/*
 * Keeps the page index and page size per thread, so paged queries on one thread don't see settings
 * made on another.
 */
package com.dornemex.db.page;

/**
 * 当前线程的分页参数，未设置时为第 1 页
 * 
 * 
 */
public final class ListPageContext {

	private static final int DEFAULT_PAGE_SIZE = 10;

	/**
	 * Each thread starts with {1, 10}. A value stays on the thread until set again, so later paged
	 * calls on that thread reuse it.
	 */
	private static final ThreadLocal<int[]> CURRENT_PAGE = ThreadLocal.withInitial(() -> new int[] { 1, DEFAULT_PAGE_SIZE });

	private ListPageContext() {
	}

	/**
	 * 设置当前线程的页码（从 1 开始）和每页条数
	 */
	public static void setCurrentPage(int pageIndex, int pageSize) {
		// Replaces the array without checking; zero or negative values are stored as given.
		CURRENT_PAGE.set(new int[] { pageIndex, pageSize });
	}

	public static int getCurrentPageIndex() {
		return CURRENT_PAGE.get()[0];
	}

	public static int getCurrentPageSize() {
		return CURRENT_PAGE.get()[1];
	}

	/**
	 * Passes all three values through unchanged.
	 */
	public static <E> GenericPager<E> createGenericPager(int pageIndex, int pageSize, long totalCount) {
		return new GenericPager<E>(pageIndex, pageSize, totalCount);
	}

}
