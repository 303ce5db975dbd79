/*
 * Reads and inserts BPMN_SEQUENCE_EXTEND rows through Spring JDBC and maps them by column name to
 * BpmnSequenceExtend, while the update and delete methods throw UnsupportedOperationException and
 * change nothing.
 */
package com.hq.bpmn.processinstance.dao.impl;

import com.hq.bpmn.processinstance.bean.BpmnSequenceExtend;
import com.hq.bpmn.processinstance.dao.BpmnSequenceExtendDao;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class BpmnSequenceExtendDaoImpl extends JdbcDaoSupport implements BpmnSequenceExtendDao {

	/**
	 * Stateless and shared by every query in this class.
	 */
	private static final BeanPropertyRowMapper<BpmnSequenceExtend> ROW_MAPPER = BeanPropertyRowMapper.newInstance(BpmnSequenceExtend.class);

	@Override
	public List<BpmnSequenceExtend> selectBpmnSequencesByIdAndKey( Map<String, String> map) {
		// Returns all matching rows, empty when none; nothing here limits a definition id and
		// sequence key pair to one row.
		return getJdbcTemplate().query("SELECT * FROM BPMN_SEQUENCE_EXTEND WHERE PROCESS_DEFINITION_ID = ? AND SEQUENCE_KEY = ?",
				ROW_MAPPER, map.get("processDefinitionId"), map.get("sequenceKey"));
	}

	@Override
	public List<BpmnSequenceExtend> selectBpmnSequencesByIdAndBath( Map<String, String> map) {
		// Finds flows of one definition by their batch-complete variable; a null value matches no
		// row, since = NULL is never true in SQL.
		return getJdbcTemplate().query("SELECT * FROM BPMN_SEQUENCE_EXTEND WHERE PROCESS_DEFINITION_ID = ? AND BATH_COMPLETE_VARIABLE = ?",
				ROW_MAPPER, map.get("processDefinitionId"), map.get("bathCompleteVariable"));
	}

	@Override
	public List<BpmnSequenceExtend> selectBpmnSequencesById(String proDefId) {
		return getJdbcTemplate().query("SELECT * FROM BPMN_SEQUENCE_EXTEND WHERE PROCESS_DEFINITION_ID = ?", ROW_MAPPER, proDefId);
	}

	@Override
	public void insertBpmnSequenceExtend( BpmnSequenceExtend bpmnSequenceCondition) {
		// Nine values bound by position in the listed column order, with the flags passed as Java
		// booleans; candidateUser and candidateGroup are not written.
		getJdbcTemplate().update("INSERT INTO BPMN_SEQUENCE_EXTEND (ID, PROCESS_DEFINITION_ID, SEQUENCE_KEY, SEQUENCE_TYPE, CANDIDATE_USERS, CANDIDATE_GROUPS, NEED_COMMENT, OPEN_PANEL, BATH_COMPLETE_VARIABLE)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", bpmnSequenceCondition.getId(), bpmnSequenceCondition.getProcessDefinitionId(),
				bpmnSequenceCondition.getSequenceKey(), bpmnSequenceCondition.getSequenceType(), bpmnSequenceCondition.isCandidateUsers(),
				bpmnSequenceCondition.isCandidateGroups(), bpmnSequenceCondition.isNeedComment(), bpmnSequenceCondition.getOpenPanel(),
				bpmnSequenceCondition.getBathCompleteVariable());
	}

	@Override
	public int updateBpmnSequenceExtendById(Map<String, String> map) {
		// Always throws, so no row is changed through this class.
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteBpmnSequenceExtendById(String proDefId) {
		throw new UnsupportedOperationException();
	}
}
