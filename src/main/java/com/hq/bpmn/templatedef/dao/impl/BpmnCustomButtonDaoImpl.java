/*
 * Stores and looks up the custom buttons of BPMN_CUSTOM_BUTTON through JdbcTemplate, including
 * lookups by a list of keys and by the keys referenced from the sequence-flow extension table of
 * one process definition. New ids come from the shared BPMN_SYS_ID sequence and must be set on the
 * bean before addTempCustomButton.
 */
package com.hq.bpmn.templatedef.dao.impl;

import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.processinstance.bean.BpmnCustomButton;
import com.hq.bpmn.templatedef.dao.BpmnCustomButtonDao;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class BpmnCustomButtonDaoImpl extends JdbcDaoSupport implements BpmnCustomButtonDao {

	/**
	 * Maps columns onto BpmnCustomButton by name for all the SELECT * queries.
	 */
	private static final BeanPropertyRowMapper<BpmnCustomButton> ROW_MAPPER = BeanPropertyRowMapper.newInstance(BpmnCustomButton.class);

	@Override
	public List<BpmnCustomButton> selectCustomButtonsByButtonKey(String[] buttonKey) {
		// Wraps the array as a list and delegates, so both forms run the same IN query.
		return selectCustomButtonsByButtonKeys(Arrays.asList(buttonKey));
	}

	@Override
	public List<BpmnCustomButton> selectCustomButtonsByButtonKeys(List<String> buttonKey) {
		// The named-parameter template expands the list into one placeholder per key for IN
		// (:keys). A fresh wrapper is made on each call around the shared JdbcTemplate.
		return new NamedParameterJdbcTemplate(getJdbcTemplate()).query(
				"SELECT * FROM BPMN_CUSTOM_BUTTON WHERE BUTTON_KEY IN (:keys) ORDER BY BUTTON_ORDER",
				Collections.singletonMap("keys", buttonKey), ROW_MAPPER);
	}

	@Override
	public List<BpmnCustomButton> selectCustomButtons() {
		// ID breaks ties between buttons that have the same BUTTON_ORDER.
		return getJdbcTemplate().query("SELECT * FROM BPMN_CUSTOM_BUTTON ORDER BY BUTTON_ORDER, ID", ROW_MAPPER);
	}

	@Override
	public String selectSysId() {
		// Next value of the shared BPMN_SYS_ID sequence; addTempCustomButton inserts whatever id
		// the bean holds, so this must be set on it first.
		return getJdbcTemplate().queryForObject("SELECT NEXT VALUE FOR BPMN_SYS_ID", String.class);
	}

	@Override
	public int addTempCustomButton(BpmnCustomButton bpmnCustomButton) {
		// Inserts the five columns from the bean as given, the id included.
		return getJdbcTemplate().update("INSERT INTO BPMN_CUSTOM_BUTTON (ID, BUTTON_NAME, BUTTON_KEY, BUTTON_TYPE, BUTTON_ORDER) VALUES (?, ?, ?, ?, ?)",
				bpmnCustomButton.getId(), bpmnCustomButton.getButtonName(), bpmnCustomButton.getButtonKey(), bpmnCustomButton.getButtonType(), bpmnCustomButton.getButtonOrder());
	}

	/**
	 * Every value comes from param under a key returned by JsonUtil.decodeString and is bound as
	 * name, key, type, order and then id. A missing key binds null, which clears the name or key
	 * columns.
	 */
	@Override
	public int updateBpmnTempCustomButtonById(Map<String, String> param) {
		// 类型与排序以字符串传入: 空串按未填写处理, 非数字由数据库拒绝
		return getJdbcTemplate().update("UPDATE BPMN_CUSTOM_BUTTON SET BUTTON_NAME = ?, BUTTON_KEY = ?, BUTTON_TYPE = NULLIF(?, ''), BUTTON_ORDER = NULLIF(?, '') WHERE ID = ?",
				param.get(JsonUtil.decodeString("cuwxllIgfm")), param.get(JsonUtil.decodeString("cuwxllNcr")), param.get(JsonUtil.decodeString("cuwxllS\u007fym")),
				param.get(JsonUtil.decodeString("cuwxllJvmmy")), param.get(JsonUtil.decodeString("jf")));
	}

	@Override
	public int deleteBpmnTempCustomButtonById(String id) {
		// Returns the number of rows deleted, 0 for an unknown id.
		return getJdbcTemplate().update("DELETE FROM BPMN_CUSTOM_BUTTON WHERE ID = ?", id);
	}

	@Override
	public List<BpmnCustomButton> selectCustomButtonsByButtonName(String buttonName) {
		// Exact match on the name, with no ordering; the list is empty when no button matches.
		return getJdbcTemplate().query("SELECT * FROM BPMN_CUSTOM_BUTTON WHERE BUTTON_NAME = ?", ROW_MAPPER, buttonName);
	}

	@Override
	public BpmnCustomButton selectCustomButtonsById(String id) {
		// Returns null when nothing matches; singleResult throws if the id appears twice.
		return DataAccessUtils.singleResult(getJdbcTemplate().query("SELECT * FROM BPMN_CUSTOM_BUTTON WHERE ID = ?", ROW_MAPPER, id));
	}

	@Override
	public List<BpmnCustomButton> selectCustomButtonsByKey(String buttonKey) {
		// Exact key match; several buttons may share a key, so a list is returned.
		return getJdbcTemplate().query("SELECT * FROM BPMN_CUSTOM_BUTTON WHERE BUTTON_KEY = ?", ROW_MAPPER, buttonKey);
	}

	@Override
	public List<BpmnCustomButton> selectSequenceButtonsById(String id) {
		// The argument is compared with PROCESS_DEFINITION_ID, not with a button ID. It returns
		// the buttons whose key appears in that definition's BATH_COMPLETE_VARIABLE column,
		// ordered by BUTTON_ORDER.
		return getJdbcTemplate().query("SELECT * FROM BPMN_CUSTOM_BUTTON WHERE BUTTON_KEY IN (SELECT BATH_COMPLETE_VARIABLE"
				+ " FROM BPMN_SEQUENCE_EXTEND WHERE PROCESS_DEFINITION_ID = ?) ORDER BY BUTTON_ORDER", ROW_MAPPER, id);
	}
}
