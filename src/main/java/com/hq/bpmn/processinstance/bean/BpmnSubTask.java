/*
 * Bean for a BPMN_SUB_TASK row that holds the sub task's own task id, its parent task id, name,
 * assignee and owner, plus two flags kept as strings rather than booleans.
 */
package com.hq.bpmn.processinstance.bean;

/**
 * 子任务
 */
public class BpmnSubTask {

	/**
	 * The lookup key: selectBpmnSubTask queries by TASK_ID with this value.
	 */
	private String taskId;
	private String parentTaskId;
	private String subTaskName;
	private String subTaskAssignee;
	private String subTaskOwner;
	/**
	 * isProxy is stored by insertBpmnSubTask, while isExecution is not among the inserted columns
	 * and is filled only when a selected row carries it.
	 */
	private String isProxy;
	private String isExecution;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getParentTaskId() {
		return parentTaskId;
	}

	public void setParentTaskId(String parentTaskId) {
		this.parentTaskId = parentTaskId;
	}

	public String getSubTaskName() {
		return subTaskName;
	}

	public void setSubTaskName(String subTaskName) {
		this.subTaskName = subTaskName;
	}

	public String getSubTaskAssignee() {
		return subTaskAssignee;
	}

	public void setSubTaskAssignee(String subTaskAssignee) {
		this.subTaskAssignee = subTaskAssignee;
	}

	public String getSubTaskOwner() {
		return subTaskOwner;
	}

	public void setSubTaskOwner(String subTaskOwner) {
		this.subTaskOwner = subTaskOwner;
	}

	public String getIsProxy() {
		return isProxy;
	}

	public void setIsProxy(String isProxy) {
		this.isProxy = isProxy;
	}

	public String getIsExecution() {
		return isExecution;
	}

	public void setIsExecution(String isExecution) {
		this.isExecution = isExecution;
	}
}
