/*
 * Removes a task's links from ACT_RU_IDENTITYLINK either by group or by user, reading taskId plus
 * groupId or userId from the map, and returns the number of rows deleted.
 */
package com.hq.bpmn.processinstance.dao.impl;

import com.hq.bpmn.processinstance.dao.BpmnActRuIdentityLinkDao;

import java.util.Map;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class BpmnActRuIdentityLinkDaoImpl extends JdbcDaoSupport implements BpmnActRuIdentityLinkDao {

	@Override
	public int deleteCandidateGroup(Map<String, String> map) {
		// No TYPE_ condition, so every link of this task to the group goes, whatever its type.
		return getJdbcTemplate().update("DELETE FROM ACT_RU_IDENTITYLINK WHERE TASK_ID_ = ? AND GROUP_ID_ = ?",
				map.get("taskId"), map.get("groupId"));
	}

	@Override
	public int deleteCandidateUser(Map<String, String> map) {
		return getJdbcTemplate().update("DELETE FROM ACT_RU_IDENTITYLINK WHERE TASK_ID_ = ? AND USER_ID_ = ?",
				map.get("taskId"), map.get("userId"));
	}
}
