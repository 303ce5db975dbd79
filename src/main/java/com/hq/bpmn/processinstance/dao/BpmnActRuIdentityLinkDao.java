/*
 * Removes candidate identity links, either by group or by user, with each method taking its keys
 * in a string map and returning an int.
 */
package com.hq.bpmn.processinstance.dao;

import java.util.Map;

public interface BpmnActRuIdentityLinkDao {
	/**
	 * 通过组删除 ACT_RU_IDENTITYLINK
	 */
	public int deleteCandidateGroup(Map<String, String> map);

	/**
	 * 通过用户删除 ACT_RU_IDENTITYLINK
	 */
	public int deleteCandidateUser(Map<String, String> map);
}
