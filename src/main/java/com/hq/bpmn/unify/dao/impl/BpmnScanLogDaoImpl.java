package com.hq.bpmn.unify.dao.impl;

import com.hq.bpmn.unify.dao.BpmnScanLogDao;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class BpmnScanLogDaoImpl extends JdbcDaoSupport implements BpmnScanLogDao {

	@Override
	public String queryTemDefIdByDeploymentId(String deploymentId) {
		throw new UnsupportedOperationException();
	}
}
