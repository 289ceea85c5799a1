/*
 * One page of TaskInfo results, with count, page number, size, offset and total pages as plain
 * ints that nothing here computes or checks.
 */
package com.rentelin.domain;

import java.util.List;

public class TaskPageInfo {
	 public int count;
	 public int currentPage ;
	 public int pageSize;
	 public int begin;
	 public int totalPage;
	 public List<TaskInfo> list;
}
