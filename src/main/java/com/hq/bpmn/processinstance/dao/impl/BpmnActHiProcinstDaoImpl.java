package com.hq.bpmn.processinstance.dao.impl;

import com.hq.bpmn.processinstance.dao.BpmnActHiProcinstDao;

import java.util.Map;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class BpmnActHiProcinstDaoImpl extends JdbcDaoSupport implements BpmnActHiProcinstDao {

	@Override
	public int updateHiBusinessKeybyInsID(Map<String, String> map) {
		throw new UnsupportedOperationException();
	}
}
