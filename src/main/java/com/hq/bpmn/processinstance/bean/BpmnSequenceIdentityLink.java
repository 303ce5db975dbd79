/*
 * Bean for a BPMN_SEQUENCE_IDENTITYLINK row linking one sequence flow, identified by process
 * definition id and sequence key, to a user id or group id, filled by name-based
 * BeanPropertyRowMapper so property names must keep matching the columns.
 */
package com.hq.bpmn.processinstance.bean;

/**
 * 连线人员/组限制
 */
public class BpmnSequenceIdentityLink {

	private String id;
	private String processDefinitionId;
	private String sequenceKey;
	private String userId;
	private String groupId;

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

	public String getSequenceKey() {
		return sequenceKey;
	}

	public void setSequenceKey(String sequenceKey) {
		this.sequenceKey = sequenceKey;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
