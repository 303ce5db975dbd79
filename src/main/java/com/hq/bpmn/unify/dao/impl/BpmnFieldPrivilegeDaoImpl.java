/*
 * Reads field privilege rows from BPMN_FIELD_PRIVILEGE through the JdbcTemplate that
 * JdbcDaoSupport holds. Rows are filtered by process definition, task key, runtime role and table,
 * and each is mapped onto a BpmnFieldSecu bean.
 */
package com.hq.bpmn.unify.dao.impl;

import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.unify.bean.BpmnFieldSecu;
import com.hq.bpmn.unify.dao.BpmnFieldPrivilegeDao;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class BpmnFieldPrivilegeDaoImpl extends JdbcDaoSupport implements BpmnFieldPrivilegeDao {

	/**
	 * Built once and shared by every query. BeanPropertyRowMapper fills a property when a column
	 * label matches its lower-cased name or its underscored form.
	 */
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
		// The aliases repeat the two name columns without underscores, so they also match by
		// lower-cased property name. A key absent from the map binds NULL, and since a comparison
		// with NULL is never true, the query then returns an empty list.
		return getJdbcTemplate().query("SELECT P.*, P.TABLE_DB_NAME AS TABLEDBNAME, P.FIELD_DB_NAME AS FIELDDBNAME"
				+ " FROM BPMN_FIELD_PRIVILEGE P WHERE PRO_DEF_ID = ? AND TASK_DEF_KEY = ? AND RUN_TIME_BPMN_ROLE = ? AND TABLE_ID = ?",
				ROW_MAPPER, map.get(JsonUtil.decodeString("qtnHbdPd")), map.get(JsonUtil.decodeString("uariAaaMnq")),
				map.get(JsonUtil.decodeString("sumXnidFyeeZdbl")), map.get(JsonUtil.decodeString("uaapbMc")));
	}

	@Override
	public void deleteFieldPrivilegeByProDefId(String proDefId) {
		throw new UnsupportedOperationException();
	}
}
