/*
 * Bean for one step of a flow path that holds the process instance, the task reached (key, id,
 * name, description), its assignee id and name, start and end times, duration, comment, and a
 * sequence flow key and name.
 */
package com.hq.bpmn.processinstance.bean;

/**
 * 流转路径节点
 */
public class BpmnPath {

	private String procInstId;
	private String taskKey;
	private String taskId;
	private String taskName;
	private String description;
	private String assignee;
	private String assigneeName;
	/**
	 * Start and end times are held as ready-made strings, so no date arithmetic happens here, and
	 * the duration is stored separately instead of being derived from them.
	 */
	private String startTime;
	private String endTime;
	/**
	 * Primitive long, so an unset duration reads as 0, the same as a zero-length step, and never
	 * as null.
	 */
	private long durationInMillis;
	private String comment;
	private String sequenceKey;
	private String sequenceName;

	public String getProcInstId() {
		return procInstId;
	}

	public void setProcInstId(String procInstId) {
		this.procInstId = procInstId;
	}

	public String getTaskKey() {
		return taskKey;
	}

	public void setTaskKey(String taskKey) {
		this.taskKey = taskKey;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAssignee() {
		return assignee;
	}

	public void setAssignee(String assignee) {
		this.assignee = assignee;
	}

	public String getAssigneeName() {
		return assigneeName;
	}

	public void setAssigneeName(String assigneeName) {
		this.assigneeName = assigneeName;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public long getDurationInMillis() {
		return durationInMillis;
	}

	public void setDurationInMillis(long durationInMillis) {
		this.durationInMillis = durationInMillis;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getSequenceKey() {
		return sequenceKey;
	}

	public void setSequenceKey(String sequenceKey) {
		this.sequenceKey = sequenceKey;
	}

	public String getSequenceName() {
		return sequenceName;
	}

	public void setSequenceName(String sequenceName) {
		this.sequenceName = sequenceName;
	}
}
