package com.hq.bpmn.unify.dao.impl;

import com.hq.bpmn.unify.bean.BpmnFieldSecu;
import com.hq.bpmn.unify.dao.BpmnFieldPrivilegeDao;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class BpmnFieldPrivilegeDaoImpl extends JdbcDaoSupport implements BpmnFieldPrivilegeDao {

	private static final BeanPropertyRowMapper<BpmnFieldSecu> ROW_MAPPER = BeanPropertyRowMapper.newInstance(BpmnFieldSecu.class);

	@Override
	public void insertFieldPrivilege(BpmnFieldSecu secu) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int deleteFieldPrivilegeByProDefIdAndTaskDefKey(Map<String, String> map) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<BpmnFieldSecu> selectFieldPrivilege(Map<String, String> map) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteFieldPrivilegeByProDefId(String proDefId) {
		throw new UnsupportedOperationException();
	}
}
