/*
 * Mutable bean holding the outcome of one ticket in a batch: a success flag, a code and message,
 * and the key, name and description of a task, with every field null or false until a setter is
 * called.
 */
package com.hq.bpmn.processinstance.bean;

/**
 * 批处理中单个工单的结果
 */
public class BpmnBatchCompleteResult {

	private String ticketId;
	/**
	 * Primitive boolean defaulting to false, so a result reads as failed unless setSuccess(true)
	 * is called.
	 */
	private boolean success;
	private String code;
	private String message;
	private String taskKey;
	private String taskName;
	private String description;

	public String getTicketId() {
		return ticketId;
	}

	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTaskKey() {
		return taskKey;
	}

	public void setTaskKey(String taskKey) {
		this.taskKey = taskKey;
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
}
