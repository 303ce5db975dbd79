/*
 * Sets BUSINESS_KEY_ of a historic process instance in ACT_HI_PROCINST, reading businessKey and
 * processInstanceId from the map, and returns the number of rows changed.
 */
package com.hq.bpmn.processinstance.dao.impl;

import com.hq.bpmn.processinstance.dao.BpmnActHiProcinstDao;

import java.util.Map;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class BpmnActHiProcinstDaoImpl extends JdbcDaoSupport implements BpmnActHiProcinstDao {

	@Override
	public int updateHiBusinessKeybyInsID(Map<String, String> map) {
		return getJdbcTemplate().update("UPDATE ACT_HI_PROCINST SET BUSINESS_KEY_ = ? WHERE PROC_INST_ID_ = ?",
				map.get("businessKey"), map.get("processInstanceId"));
	}
}
