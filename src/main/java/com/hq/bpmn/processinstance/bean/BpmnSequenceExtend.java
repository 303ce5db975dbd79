/*
 * Bean for a BPMN_SEQUENCE_EXTEND row holding extra settings of one sequence flow, which the
 * process definition id and sequence key identify, filled by BeanPropertyRowMapper so that a
 * column such as CANDIDATE_USERS lands in candidateUsers, and renaming a property breaks that
 * match.
 */
package com.hq.bpmn.processinstance.bean;

/**
 * 连线扩展属性
 */
public class BpmnSequenceExtend {

	private String id;
	private String processDefinitionId;
	private String sequenceKey;
	private String sequenceType;
	/**
	 * These two flags are written by insertBpmnSequenceExtend as CANDIDATE_USERS and
	 * CANDIDATE_GROUPS; user and group ids are held in BPMN_SEQUENCE_IDENTITYLINK rows, which are
	 * read by the same definition id and sequence key.
	 */
	private boolean candidateUsers;
	private boolean candidateGroups;
	/**
	 * Not among the columns insertBpmnSequenceExtend writes; these two are filled only when a
	 * selected row happens to carry matching columns.
	 */
	private String candidateUser;
	private String candidateGroup;
	private boolean needComment;
	private String openPanel;
	/**
	 * This value is the lookup key of selectBpmnSequencesByIdAndBath, compared with = against the
	 * BATH_COMPLETE_VARIABLE column.
	 */
	private String bathCompleteVariable;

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

	public String getSequenceType() {
		return sequenceType;
	}

	public void setSequenceType(String sequenceType) {
		this.sequenceType = sequenceType;
	}

	public boolean isCandidateUsers() {
		return candidateUsers;
	}

	public void setCandidateUsers(boolean candidateUsers) {
		this.candidateUsers = candidateUsers;
	}

	public boolean isCandidateGroups() {
		return candidateGroups;
	}

	public void setCandidateGroups(boolean candidateGroups) {
		this.candidateGroups = candidateGroups;
	}

	public String getCandidateUser() {
		return candidateUser;
	}

	public void setCandidateUser(String candidateUser) {
		this.candidateUser = candidateUser;
	}

	public String getCandidateGroup() {
		return candidateGroup;
	}

	public void setCandidateGroup(String candidateGroup) {
		this.candidateGroup = candidateGroup;
	}

	public boolean isNeedComment() {
		return needComment;
	}

	public void setNeedComment(boolean needComment) {
		this.needComment = needComment;
	}

	public String getOpenPanel() {
		return openPanel;
	}

	public void setOpenPanel(String openPanel) {
		this.openPanel = openPanel;
	}

	public String getBathCompleteVariable() {
		return bathCompleteVariable;
	}

	public void setBathCompleteVariable(String bathCompleteVariable) {
		this.bathCompleteVariable = bathCompleteVariable;
	}
}
