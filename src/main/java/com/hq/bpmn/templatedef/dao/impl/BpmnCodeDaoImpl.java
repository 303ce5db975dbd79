/*
 * Maintains the BPMN_CODE custom code table with hand-written SQL over JdbcTemplate. Ids come from
 * the BPMN_SYS_ID sequence through selectSysId, and addBpmnCode inserts whatever id the bean
 * already holds. Lookups by template type join through BPMN_TEMP_CODE.
 */
package com.hq.bpmn.templatedef.dao.impl;

import com.hq.bpmn.templatedef.bean.BpmnCode;
import com.hq.bpmn.templatedef.dao.BpmnCodeDao;

import java.util.List;
import java.util.Map;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class BpmnCodeDaoImpl extends JdbcDaoSupport implements BpmnCodeDao {

	/**
	 * Maps result columns onto BpmnCode by name, so the SELECT * queries rely on the column names
	 * matching the properties.
	 */
	private static final BeanPropertyRowMapper<BpmnCode> ROW_MAPPER = BeanPropertyRowMapper.newInstance(BpmnCode.class);

	@Override
	public int updateHiBusinessKeybyInsID(Map<String, String> params) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<BpmnCode> selectCode() {
		// Ordered by ORDER_ID and then ID, so codes with the same order keep a stable sequence.
		return getJdbcTemplate().query("SELECT * FROM BPMN_CODE ORDER BY ORDER_ID, ID", ROW_MAPPER);
	}

	@Override
	public String selectSysId() {
		// Takes the next value of the BPMN_SYS_ID sequence, which the button and template code
		// DAOs draw from as well.
		return getJdbcTemplate().queryForObject("SELECT NEXT VALUE FOR BPMN_SYS_ID", String.class);
	}

	@Override
	public int addBpmnCode(BpmnCode bpmnCode) {
		// Writes the id exactly as set on the bean; a null or repeated id is left for the database
		// to reject.
		return getJdbcTemplate().update("INSERT INTO BPMN_CODE (ID, CODE_KEY, CODE_NAME, CODE_TYPE, SUPER_ID, ORDER_ID) VALUES (?, ?, ?, ?, ?, ?)",
				bpmnCode.getId(), bpmnCode.getCodeKey(), bpmnCode.getCodeName(), bpmnCode.getCodeType(), bpmnCode.getSuperId(), bpmnCode.getOrderId());
	}

	@Override
	public int updateBpmnCodeById(BpmnCode bpmnCode) {
		// Overwrites all five columns, so a null field in the bean clears its column; the result
		// is 0 when no row has the id.
		return getJdbcTemplate().update("UPDATE BPMN_CODE SET CODE_KEY = ?, CODE_NAME = ?, CODE_TYPE = ?, SUPER_ID = ?, ORDER_ID = ? WHERE ID = ?",
				bpmnCode.getCodeKey(), bpmnCode.getCodeName(), bpmnCode.getCodeType(), bpmnCode.getSuperId(), bpmnCode.getOrderId(), bpmnCode.getId());
	}

	@Override
	public int deleteBpmnCodeById(String id) {
		return getJdbcTemplate().update("DELETE FROM BPMN_CODE WHERE ID = ?", id);
	}

	@Override
	public BpmnCode selectCodeById(String id) {
		// Returns null when no row matches; singleResult throws if more than one row shares the
		// id.
		return DataAccessUtils.singleResult(getJdbcTemplate().query("SELECT * FROM BPMN_CODE WHERE ID = ?", ROW_MAPPER, id));
	}

	/**
	 * The CAST lets a string match the TYPE column. For example, tempType "2" selects the codes
	 * whose CODE_TYPE appears on any template code with TYPE 2. Repeats in the subquery do not
	 * repeat rows.
	 */
	@Override
	public List<BpmnCode> selectCodeByTempType(String tempType) {
		// 表单类型是模板令码的 TYPE, 其令码类型下的自定义编码
		return getJdbcTemplate().query("SELECT * FROM BPMN_CODE WHERE CODE_TYPE IN (SELECT CODE_TYPE FROM BPMN_TEMP_CODE WHERE CAST(TYPE AS VARCHAR) = ?) ORDER BY ORDER_ID, ID",
				ROW_MAPPER, tempType);
	}

	@Override
	public List<BpmnCode> selectCodeByCodeType(String codeType) {
		// Exact match on the type; an unknown type yields an empty list.
		return getJdbcTemplate().query("SELECT * FROM BPMN_CODE WHERE CODE_TYPE = ? ORDER BY ORDER_ID, ID", ROW_MAPPER, codeType);
	}
}
