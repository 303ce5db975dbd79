package com.hq.bpmn.processinstance.dao.impl;

import com.hq.bpmn.processinstance.dao.BpmnActRuIdentityLinkDao;

import java.util.Map;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class BpmnActRuIdentityLinkDaoImpl extends JdbcDaoSupport implements BpmnActRuIdentityLinkDao {

	@Override
	public int deleteCandidateGroup(Map<String, String> map) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int deleteCandidateUser(Map<String, String> map) {
		throw new UnsupportedOperationException();
	}
}
