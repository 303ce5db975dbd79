/*
 * Gathers one task's table permissions under a process definition id and task definition key. They
 * are split into three lists of BpmnTablePrivilege for starter, submitter and candidater, each
 * with a boolean beside it.
 */
package com.hq.bpmn.unify.bean;

import java.util.List;

public class BpmnTaskPrivilege {
	private String taskDefKey;
	private String proDefId;
	/**
	 * The booleans start false and the lists start null. Nothing in this class keeps a flag in
	 * step with its list, so a true flag can sit beside a null or empty list and callers must
	 * check both.
	 */
	private boolean starter=false;
	private boolean submitter=false;
	private boolean candidater=false;
	private List<BpmnTablePrivilege> starterList;
	private List<BpmnTablePrivilege> submitterList;
	private List<BpmnTablePrivilege> candidaterList;
	
	public String getTaskDefKey() {
		return taskDefKey;
	}
	public void setTaskDefKey(String taskDefKey) {
		this.taskDefKey = taskDefKey;
	}
	public String getProDefId() {
		return proDefId;
	}
	public void setProDefId(String proDefId) {
		this.proDefId = proDefId;
	}
	public List<BpmnTablePrivilege> getStarterList() {
		return starterList;
	}
	public void setStarterList(List<BpmnTablePrivilege> starterList) {
		this.starterList = starterList;
	}
	public List<BpmnTablePrivilege> getSubmitterList() {
		return submitterList;
	}
	public void setSubmitterList(List<BpmnTablePrivilege> submitterList) {
		this.submitterList = submitterList;
	}
	public List<BpmnTablePrivilege> getCandidaterList() {
		return candidaterList;
	}
	public void setCandidaterList(List<BpmnTablePrivilege> candidaterList) {
		this.candidaterList = candidaterList;
	}
	public boolean isStarter() {
		return starter;
	}
	public void setStarter(boolean starter) {
		this.starter = starter;
	}
	public boolean isSubmitter() {
		return submitter;
	}
	public void setSubmitter(boolean submitter) {
		this.submitter = submitter;
	}
	public boolean isCandidater() {
		return candidater;
	}
	public void setCandidater(boolean candidater) {
		this.candidater = candidater;
	}
	
}
