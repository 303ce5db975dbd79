/*
 * Row bean for the to-do and done-task queries, whose SQL aliases columns to exactly these
 * property names, so state receives the task name, stateKey the task definition key and bpmnType
 * the process definition category.
 */
package com.hq.bpmn.processinstance.bean;

/**
 * 工单当前任务状态
 */
public class BpmnTicket {

	private String ticketId;
	private String taskId;
	private String state;
	private String stateKey;
	private String description;
	private String bpmnType;

	/**
	 * BeanPropertyRowMapper needs this no-argument constructor, since it creates the bean first
	 * and then fills it through the setters.
	 */
	public BpmnTicket() {
	}

	public BpmnTicket(String ticketId, String taskId, String state, String stateKey, String description, String bpmnType) {
		this.ticketId = ticketId;
		this.taskId = taskId;
		this.state = state;
		this.stateKey = stateKey;
		this.description = description;
		this.bpmnType = bpmnType;
	}

	public String getTicketId() {
		return ticketId;
	}

	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStateKey() {
		return stateKey;
	}

	public void setStateKey(String stateKey) {
		this.stateKey = stateKey;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBpmnType() {
		return bpmnType;
	}

	public void setBpmnType(String bpmnType) {
		this.bpmnType = bpmnType;
	}
}
