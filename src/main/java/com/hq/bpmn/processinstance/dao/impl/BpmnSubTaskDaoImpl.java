package com.hq.bpmn.processinstance.dao.impl;

import com.hq.bpmn.processinstance.bean.BpmnSubTask;
import com.hq.bpmn.processinstance.dao.BpmnSubTaskDao;

import java.util.Map;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class BpmnSubTaskDaoImpl extends JdbcDaoSupport implements BpmnSubTaskDao {

	private static final BeanPropertyRowMapper<BpmnSubTask> ROW_MAPPER = BeanPropertyRowMapper.newInstance(BpmnSubTask.class);

	@Override
	public void insertBpmnSubTask(BpmnSubTask entity) {
		throw new UnsupportedOperationException();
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
		throw new UnsupportedOperationException();
	}
}
