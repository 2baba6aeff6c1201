/*
 * One row of the local easytask_task table, holding the service's id and title of a viewed task
 * and keyed locally by id.
 */
package com.beltalin.easytask.base;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * A task the user has viewed, kept locally as the user pane's recent list.
 */
@Table(name="easytask_task")
public class TaskTable {
	@Id(column="id")
	private int id;

	/**
	 * The service's task id as text; id is only the local row key.
	 */
	private String taskid;

	private String tasktitle;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTaskid() {
		return taskid;
	}

	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}

	public String getTasktitle() {
		return tasktitle;
	}

	public void setTasktitle(String tasktitle) {
		this.tasktitle = tasktitle;
	}
}
