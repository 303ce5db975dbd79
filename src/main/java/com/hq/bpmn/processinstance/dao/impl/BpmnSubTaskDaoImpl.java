/*
 * Inserts BPMN_SUB_TASK rows and loads one row by TASK_ID, while the update and delete methods
 * throw UnsupportedOperationException.
 */
package com.hq.bpmn.processinstance.dao.impl;

import com.hq.bpmn.processinstance.bean.BpmnSubTask;
import com.hq.bpmn.processinstance.dao.BpmnSubTaskDao;

import java.util.Map;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class BpmnSubTaskDaoImpl extends JdbcDaoSupport implements BpmnSubTaskDao {

	private static final BeanPropertyRowMapper<BpmnSubTask> ROW_MAPPER = BeanPropertyRowMapper.newInstance(BpmnSubTask.class);

	@Override
	public void insertBpmnSubTask(BpmnSubTask entity) {
		// Six values in the listed column order; isExecution is not among them.
		getJdbcTemplate().update("INSERT INTO BPMN_SUB_TASK (TASK_ID, PARENT_TASK_ID, SUB_TASK_NAME, SUB_TASK_ASSIGNEE, SUB_TASK_OWNER, IS_PROXY)"
				+ " VALUES (?, ?, ?, ?, ?, ?)", entity.getTaskId(), entity.getParentTaskId(), entity.getSubTaskName(),
				entity.getSubTaskAssignee(), entity.getSubTaskOwner(), entity.getIsProxy());
	}

	@Override
	public int updateBpmnSubTask(Map<String, String> map) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteBpmnSubTaskById(String taskId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public BpmnSubTask selectBpmnSubTask(String id) {
		// DataAccessUtils.singleResult returns null when no row has the id and throws
		// IncorrectResultSizeDataAccessException when more than one does.
		return DataAccessUtils.singleResult(getJdbcTemplate().query("SELECT * FROM BPMN_SUB_TASK WHERE TASK_ID = ?", ROW_MAPPER, id));
	}
}
