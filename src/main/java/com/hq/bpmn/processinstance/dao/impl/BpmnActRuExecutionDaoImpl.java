/*
 * Spring JDBC access to the engine's ACT_RU_EXECUTION table that either rewrites the business key
 * of a running process instance or reads the definition, instance and activity ids of one
 * execution.
 */
package com.hq.bpmn.processinstance.dao.impl;

import com.hq.bpmn.processinstance.dao.BpmnActRuExecutionDao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class BpmnActRuExecutionDaoImpl extends JdbcDaoSupport implements BpmnActRuExecutionDao {

	@Override
	public int updateBusinessKeybyInsID(Map<String, String> map) {
		// Matches on PROC_INST_ID_, so every execution of the instance gets the key and the count
		// returned can be above 1.
		return getJdbcTemplate().update("UPDATE ACT_RU_EXECUTION SET BUSINESS_KEY_ = ? WHERE PROC_INST_ID_ = ?",
				map.get("businessKey"), map.get("processInstanceId"));
	}

	@Override
	public List<Map<String, String>> selectPiIdAndActIdByExecutionId(String taskInstId) {
		return getJdbcTemplate().query("SELECT PROC_DEF_ID_, PROC_INST_ID_, ACT_ID_ FROM ACT_RU_EXECUTION WHERE ID_ = ?",
				new RowMapper<Map<String, String>>() {
					@Override
					public Map<String, String> mapRow(ResultSet rs, int rowNum) throws SQLException {
						Map<String, String> row = new HashMap<String, String>();
						row.put("processDefinitionId", rs.getString(1));
						row.put("processInstanceId", rs.getString(2));
						row.put("activityId", rs.getString(3));
						return row;
					}
				}, taskInstId);
	}
}
