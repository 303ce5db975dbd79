/*
 * Reads table privilege rows from BPMN_TABLE_PRIVILEGE for one process definition, task key and
 * runtime role, mapping each onto a BpmnTableSecu bean through Spring's JdbcTemplate.
 */
package com.hq.bpmn.unify.dao.impl;

import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.unify.bean.BpmnTableSecu;
import com.hq.bpmn.unify.dao.BpmnTablePrivilegeDao;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class BpmnTablePrivilegeDaoImpl extends JdbcDaoSupport implements BpmnTablePrivilegeDao {

	private static final BeanPropertyRowMapper<BpmnTableSecu> ROW_MAPPER = BeanPropertyRowMapper.newInstance(BpmnTableSecu.class);

	@Override
	public void insertTablePrivilege(BpmnTableSecu secu) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int deleteTablePrivilegeByProDefIdAndTaskDefKey(Map<String, String> map) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<BpmnTableSecu> selectTablePrivilege(Map<String, String> map) {
		// Uses the same filter as the field privilege query, minus the table ID. TABLEDBNAME
		// repeats TABLE_DB_NAME without underscores so a property matched by its lower-cased name
		// is filled. A key absent from the map binds NULL and yields an empty list.
		return getJdbcTemplate().query("SELECT P.*, P.TABLE_DB_NAME AS TABLEDBNAME FROM BPMN_TABLE_PRIVILEGE P"
				+ " WHERE PRO_DEF_ID = ? AND TASK_DEF_KEY = ? AND RUN_TIME_BPMN_ROLE = ?", ROW_MAPPER,
				map.get(JsonUtil.decodeString("qtnHbdPd")), map.get(JsonUtil.decodeString("uariAaaMnq")),
				map.get(JsonUtil.decodeString("sumXnidFyeeZdbl")));
	}

	@Override
	public void deleteTablePrivilegeByProDefId(String proDefId) {
		throw new UnsupportedOperationException();
	}
}
