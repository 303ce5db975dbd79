/*
 * Looks up display names of business tables and fields in BPMN_TABLE and BPMN_FIELD by their
 * database name, using the JdbcTemplate that comes with JdbcDaoSupport.
 */
package com.hq.bpmn.templatedef.service.impl;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.templatedef.bean.BpmnField;
import com.hq.bpmn.templatedef.bean.BpmnTable;
import com.hq.bpmn.templatedef.service.BpmnTableService;

import java.util.List;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * 业务表与字段的显示名称, 来自 BPMN_TABLE 与 BPMN_FIELD
 */
public class BpmnTableServiceImpl extends JdbcDaoSupport implements BpmnTableService {

	@Override
	public ProcessResult<List<BpmnTable>> queryBpmnTableByBpmnType(String type) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ProcessResult<List<BpmnField>> queryBpmnFieldByTableId(String tableId) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @param type 流程类型, 为 null 时不限
	 */
	@Override
	public String getTableNameByDbName(String dbName, String type) {
		// With a null type, the BPMN_TYPE condition is dropped entirely, because = NULL would
		// match no row. For example, dbName "T1" with a null type searches all process types.
		List<String> names = type == null
				? getJdbcTemplate().queryForList("SELECT NAME FROM BPMN_TABLE WHERE DB_NAME = ?", String.class, dbName)
				: getJdbcTemplate().queryForList("SELECT NAME FROM BPMN_TABLE WHERE DB_NAME = ? AND BPMN_TYPE = ?",
						String.class, dbName, type);
		// There is no ORDER BY, so when several rows match, whichever comes first is returned;
		// null when there is none.
		return names.isEmpty() ? null : names.get(0);
	}

	/**
	 * @param type 字段所在表的ID
	 */
	@Override
	public String getFieldNameByDbName(String dbName, String type) {
		// The type argument is bound to TABLE_ID, and a null here matches nothing, unlike the
		// table lookup.
		List<String> names = getJdbcTemplate().queryForList("SELECT NAME FROM BPMN_FIELD WHERE DB_NAME = ? AND TABLE_ID = ?",
				String.class, dbName, type);
		return names.isEmpty() ? null : names.get(0);
	}
}
