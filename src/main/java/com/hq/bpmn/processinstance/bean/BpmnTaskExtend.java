/*
 * Bean for a BPMN_TASK_EXTEND row holding per-node settings, keyed by process definition id and
 * task key: a task type, whether sub tasks may be created, a custom button string, and whether the
 * node may be received, returned or revoked.
 */
package com.hq.bpmn.processinstance.bean;

/**
 * 任务节点扩展属性
 */
public class BpmnTaskExtend {

	private String id;
	private String processDefinitionId;
	private String taskKey;
	private String taskType;
	private boolean createSubTask;
	/**
	 * Held as one string; this class does not turn it into BpmnCustomButton objects.
	 */
	private String customButton;
	/**
	 * These three flags feed the revoke and return SQL of BpmnInfomationDeskServiceDaoImpl:
	 * TO_BE_REVOKED on the finished node and TO_BE_RECEIVED on the running node gate revoking, and
	 * TO_BE_RETURNED gates returning.
	 */
	private boolean toBeReceived;
	private boolean toBeReturned;
	private boolean toBeRevoked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProcessDefinitionId() {
		return processDefinitionId;
	}

	public void setProcessDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}

	public String getTaskKey() {
		return taskKey;
	}

	public void setTaskKey(String taskKey) {
		this.taskKey = taskKey;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public boolean isCreateSubTask() {
		return createSubTask;
	}

	public void setCreateSubTask(boolean createSubTask) {
		this.createSubTask = createSubTask;
	}

	public String getCustomButton() {
		return customButton;
	}

	public void setCustomButton(String customButton) {
		this.customButton = customButton;
	}

	public boolean isToBeReceived() {
		return toBeReceived;
	}

	public void setToBeReceived(boolean toBeReceived) {
		this.toBeReceived = toBeReceived;
	}

	public boolean isToBeReturned() {
		return toBeReturned;
	}

	public void setToBeReturned(boolean toBeReturned) {
		this.toBeReturned = toBeReturned;
	}

	public boolean isToBeRevoked() {
		return toBeRevoked;
	}

	public void setToBeRevoked(boolean toBeRevoked) {
		this.toBeRevoked = toBeRevoked;
	}
}
