/*
 * Lists the BPMN_VARIABLE rows of one process definition, each mapped onto a BpmnVariable bean by
 * column name.
 */
package com.hq.bpmn.unify.dao.impl;

import com.hq.bpmn.unify.bean.BpmnVariable;
import com.hq.bpmn.unify.dao.BpmnVariableDao;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class BpmnVariableDaoImpl extends JdbcDaoSupport implements BpmnVariableDao {

	/**
	 * Built once and reused by every query; columns with no matching bean property are skipped.
	 */
	private static final BeanPropertyRowMapper<BpmnVariable> ROW_MAPPER = BeanPropertyRowMapper.newInstance(BpmnVariable.class);

	@Override
	public List<BpmnVariable> selectVariableByProDefId(String proDefId) {
		// Returns an empty list, not null, when the definition has no variables; a null ID binds
		// NULL and matches no row.
		return getJdbcTemplate().query("SELECT * FROM BPMN_VARIABLE WHERE PROCESS_DEFINITION_ID = ?", ROW_MAPPER, proDefId);
	}

	@Override
	public void insertBpmnVariable(BpmnVariable bpmnVariable) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int updateBpmnVariable(Map<String, String> map) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteBpmnVariable(String id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteBpmnVariableByProDefId(String proDefId) {
		throw new UnsupportedOperationException();
	}
}
