/*
 * Bean for one action available on a ticket that ties an action id, name and numeric type to the
 * task, process instance and process definition (id and key) it applies to.
 */
package com.hq.bpmn.processinstance.bean;

/**
 * 流程动作: 1 启动, 2 连线, 3 子任务, 4 公共连线, 5 自定义按钮, 6 接收, 7 退回, 8 撤回, 9 子流程连线
 */
public class BpmnProcess {

	private String id;
	private String name;
	/**
	 * One of the codes 1 to 9 listed above; as a primitive int it reads 0 when never set, which
	 * matches none of those codes.
	 */
	private int type;
	private String taskId;
	private String processInstanceId;
	private String processDefinitionId;
	private String processDefinitionKey;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	public String getProcessDefinitionId() {
		return processDefinitionId;
	}

	public void setProcessDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}

	public String getProcessDefinitionKey() {
		return processDefinitionKey;
	}

	public void setProcessDefinitionKey(String processDefinitionKey) {
		this.processDefinitionKey = processDefinitionKey;
	}
}
