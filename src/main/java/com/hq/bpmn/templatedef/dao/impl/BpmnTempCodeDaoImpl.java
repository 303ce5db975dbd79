/*
 * Maintains template codes in BPMN_TEMP_CODE through JdbcTemplate. It covers plain CRUD with ids
 * taken from the BPMN_SYS_ID sequence, a lookup limited to codes that some category references,
 * and counts by type or name.
 */
package com.hq.bpmn.templatedef.dao.impl;

import com.hq.bpmn.templatedef.bean.BpmnTempCode;
import com.hq.bpmn.templatedef.dao.BpmnTempCodeDao;

import java.util.List;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class BpmnTempCodeDaoImpl extends JdbcDaoSupport implements BpmnTempCodeDao {

	/**
	 * Maps columns onto BpmnTempCode by name, with P_ID going to pId.
	 */
	private static final BeanPropertyRowMapper<BpmnTempCode> ROW_MAPPER = BeanPropertyRowMapper.newInstance(BpmnTempCode.class);

	@Override
	public List<BpmnTempCode> selectTempCode() {
		// Ordered by ORDER_ID and then ID, so ties on the order stay stable.
		return getJdbcTemplate().query("SELECT * FROM BPMN_TEMP_CODE ORDER BY ORDER_ID, ID", ROW_MAPPER);
	}

	@Override
	public String selectSysId() {
		// addTempCode inserts the id held by the bean, so a value from this sequence has to be set
		// on it first.
		return getJdbcTemplate().queryForObject("SELECT NEXT VALUE FOR BPMN_SYS_ID", String.class);
	}

	@Override
	public int addTempCode(BpmnTempCode bpmnTempCode) {
		// Inserts all six columns as given; a null TYPE or ORDER_ID is written as NULL.
		return getJdbcTemplate().update("INSERT INTO BPMN_TEMP_CODE (ID, CODE_TYPE, NAME, P_ID, TYPE, ORDER_ID) VALUES (?, ?, ?, ?, ?, ?)",
				bpmnTempCode.getId(), bpmnTempCode.getCodeType(), bpmnTempCode.getName(), bpmnTempCode.getpId(), bpmnTempCode.getType(), bpmnTempCode.getOrderId());
	}

	@Override
	public int updateTempCodeById(BpmnTempCode bpmnTempCode) {
		// Overwrites every column from the bean, so null fields clear their values; the result is
		// 0 for an unknown id.
		return getJdbcTemplate().update("UPDATE BPMN_TEMP_CODE SET CODE_TYPE = ?, NAME = ?, P_ID = ?, TYPE = ?, ORDER_ID = ? WHERE ID = ?",
				bpmnTempCode.getCodeType(), bpmnTempCode.getName(), bpmnTempCode.getpId(), bpmnTempCode.getType(), bpmnTempCode.getOrderId(), bpmnTempCode.getId());
	}

	@Override
	public int deleteTempCodeById(String id) {
		return getJdbcTemplate().update("DELETE FROM BPMN_TEMP_CODE WHERE ID = ?", id);
	}

	@Override
	public BpmnTempCode selectTempCodeById(String id) {
		// Returns null when absent; singleResult throws if the id is duplicated.
		return DataAccessUtils.singleResult(getJdbcTemplate().query("SELECT * FROM BPMN_TEMP_CODE WHERE ID = ?", ROW_MAPPER, id));
	}

	/**
	 * DISTINCT merges the rows the join repeats when several categories share the CODE_TYPE, so
	 * singleResult sees one row. The result is null when the code is absent or unreferenced.
	 */
	@Override
	public BpmnTempCode selectTempCodeAndCategoryById(String id) {
		// 被模板类别引用(类别的 CATEGORY 等于令码的 CODE_TYPE)时才有结果
		return DataAccessUtils.singleResult(getJdbcTemplate().query(
				"SELECT DISTINCT C.* FROM BPMN_TEMP_CODE C JOIN BPMN_TEMP_CATEGORY G ON G.CATEGORY = C.CODE_TYPE WHERE C.ID = ?", ROW_MAPPER, id));
	}

	@Override
	public int selectTempCodeByCodeType(String codeType) {
		// Despite its name, this returns a count of template codes with the type; COUNT(*) always
		// yields one row, so the result is 0 rather than an error when nothing matches.
		return getJdbcTemplate().queryForObject("SELECT COUNT(*) FROM BPMN_TEMP_CODE WHERE CODE_TYPE = ?", Integer.class, codeType);
	}

	@Override
	public int selectTempCodeByCodeName(String name) {
		// Returns a count of codes with exactly this name; 0 means the name is unused.
		return getJdbcTemplate().queryForObject("SELECT COUNT(*) FROM BPMN_TEMP_CODE WHERE NAME = ?", Integer.class, name);
	}
}
