package com.hq.bpmn.processinstance.dao.impl;

import com.hq.bpmn.processinstance.dao.BpmnActRuExecutionDao;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class BpmnActRuExecutionDaoImpl extends JdbcDaoSupport implements BpmnActRuExecutionDao {

	@Override
	public int updateBusinessKeybyInsID(Map<String, String> map) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Map<String, String>> selectPiIdAndActIdByExecutionId(String taskInstId) {
		throw new UnsupportedOperationException();
	}
}
