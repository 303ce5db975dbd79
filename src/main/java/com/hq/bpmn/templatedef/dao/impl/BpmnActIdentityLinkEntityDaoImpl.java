/*
 * Reads and clears the candidate links of running engine tasks by querying the engine's runtime
 * tables directly through Spring's JdbcTemplate instead of the engine API.
 */
package com.hq.bpmn.templatedef.dao.impl;

import com.hq.bpmn.templatedef.bean.BpmnActIdentityLinkEntity;
import com.hq.bpmn.templatedef.dao.BpmnActIdentityLinkEntityDao;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class BpmnActIdentityLinkEntityDaoImpl extends JdbcDaoSupport implements BpmnActIdentityLinkEntityDao {

	@Override
	public List<String> selectIdentityLinkEntityByProcAndTaskKey(Map<String,Object> param) {
		// Each task id is returned once and sorted, because of DISTINCT and ORDER BY. The inner
		// join skips links that belong to no running task. The param map must carry
		// processDefinitionId and taskKey; a missing key binds null, and an = NULL test matches no
		// row.
		return getJdbcTemplate().queryForList("SELECT DISTINCT L.TASK_ID_ FROM ACT_RU_IDENTITYLINK L JOIN ACT_RU_TASK T ON T.ID_ = L.TASK_ID_"
				+ " WHERE T.PROC_DEF_ID_ = ? AND T.TASK_DEF_KEY_ = ? ORDER BY L.TASK_ID_", String.class, param.get("processDefinitionId"), param.get("taskKey"));
	}

	@Override
	public List<String> selectIdentityLinkEntityByNoAuthorization(Map<String,Object> param) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int addUserBatch(List<BpmnActIdentityLinkEntity> linkList) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int addHisUserBatch(List<BpmnActIdentityLinkEntity> linkList) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int addGroupBatch(List<BpmnActIdentityLinkEntity> linkList) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int addHisGroupBatch(List<BpmnActIdentityLinkEntity> linkList) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int deleteIdentityInfoByTaskId(String taskId) {
		// Removes every candidate user and group link of one task and returns the row count, which
		// is 0 when the task has none.
		return getJdbcTemplate().update("DELETE FROM ACT_RU_IDENTITYLINK WHERE TASK_ID_ = ?", taskId);
	}

	@Override
	public int deleteIdentityInfoByProcDefId(String procDefId) {
		throw new UnsupportedOperationException();
	}
}
