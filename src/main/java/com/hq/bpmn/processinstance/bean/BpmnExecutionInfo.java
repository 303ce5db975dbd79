/*
 * Request bean that callers fill in; BpmnInfomationDeskServiceDaoImpl reads only userId and
 * bpmnType from it, and uses bpmnType as the process definition category in its SQL.
 */
package com.hq.bpmn.processinstance.bean;

/**
 * 流程执行信息: 用户, 流程类型(bpmnType), 工单号(ticketId), 变量JSON, 目标节点
 */
public class BpmnExecutionInfo {

	private String userId;
	private String bpmnType;
	private String ticketId;
	/**
	 * Kept as one raw string; this class neither parses nor checks it.
	 */
	private String variable;
	private String destinationKey;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getBpmnType() {
		return bpmnType;
	}

	public void setBpmnType(String bpmnType) {
		this.bpmnType = bpmnType;
	}

	public String getTicketId() {
		return ticketId;
	}

	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}

	public String getVariable() {
		return variable;
	}

	public void setVariable(String variable) {
		this.variable = variable;
	}

	public String getDestinationKey() {
		return destinationKey;
	}

	public void setDestinationKey(String destinationKey) {
		this.destinationKey = destinationKey;
	}
}
