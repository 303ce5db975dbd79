/*
 * Reads and inserts BPMN_TASK_EXTEND rows, mapped by column name to BpmnTaskExtend. The lookup by
 * definition id and task key has two overloads: the Map form copies processDefinitionId and
 * taskKey into a new bean and delegates to the bean form, so both run the same query. Each update
 * and delete method throws UnsupportedOperationException.
 */
package com.hq.bpmn.processinstance.dao.impl;

import com.hq.bpmn.processinstance.bean.BpmnTaskExtend;
import com.hq.bpmn.processinstance.dao.BpmnTaskExtendDao;

import java.util.List;
import java.util.Map;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class BpmnTaskExtendDaoImpl extends JdbcDaoSupport implements BpmnTaskExtendDao {

	private static final BeanPropertyRowMapper<BpmnTaskExtend> ROW_MAPPER = BeanPropertyRowMapper.newInstance(BpmnTaskExtend.class);

	@Override
	public List<BpmnTaskExtend> selectTaskExtendByProDefId(String id) {
		// All node settings of one definition, as an empty list when there are none.
		return getJdbcTemplate().query("SELECT * FROM BPMN_TASK_EXTEND WHERE PROCESS_DEFINITION_ID = ?", ROW_MAPPER, id);
	}

	@Override
	public BpmnTaskExtend selectTaskExtendByProDefIdAndTaskKey(BpmnTaskExtend bpmnTaskExtend) {
		// Null when the node has no extension row; IncorrectResultSizeDataAccessException when
		// more than one row matches, so at most one row per definition and task key is expected.
		return DataAccessUtils.singleResult(getJdbcTemplate().query(
				"SELECT * FROM BPMN_TASK_EXTEND WHERE PROCESS_DEFINITION_ID = ? AND TASK_KEY = ?", ROW_MAPPER,
				bpmnTaskExtend.getProcessDefinitionId(), bpmnTaskExtend.getTaskKey()));
	}

	@Override
	public void insertBpmnTaskExtend(BpmnTaskExtend bpmnTaskExtend) {
		// Nine values in the listed column order, covering every field of the bean.
		getJdbcTemplate().update("INSERT INTO BPMN_TASK_EXTEND (ID, PROCESS_DEFINITION_ID, TASK_KEY, TASK_TYPE, CREATE_SUB_TASK, CUSTOM_BUTTON, TO_BE_RECEIVED, TO_BE_RETURNED, TO_BE_REVOKED)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", bpmnTaskExtend.getId(), bpmnTaskExtend.getProcessDefinitionId(), bpmnTaskExtend.getTaskKey(),
				bpmnTaskExtend.getTaskType(), bpmnTaskExtend.isCreateSubTask(), bpmnTaskExtend.getCustomButton(), bpmnTaskExtend.isToBeReceived(),
				bpmnTaskExtend.isToBeReturned(), bpmnTaskExtend.isToBeRevoked());
	}

	@Override
	public int updateBpmnTaskExtend(Map<String, String> map) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteBpmnTaskExtend(String id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public BpmnTaskExtend selectTaskExtendByProDefIdAndTaskKey(Map<String, Object> map) {
		BpmnTaskExtend extend = new BpmnTaskExtend();
		// Both values are cast to String, so another type throws ClassCastException, and a missing
		// key gives null, which matches no row.
		extend.setProcessDefinitionId((String) map.get("processDefinitionId"));
		extend.setTaskKey((String) map.get("taskKey"));
		return selectTaskExtendByProDefIdAndTaskKey(extend);
	}

	@Override
	public void deleteBpmnTaskExtendByProDefId(String processDefinitionId) {
		throw new UnsupportedOperationException();
	}
}
