package com.hq.bpmn.templatedef.dao.impl;

import com.hq.bpmn.processinstance.bean.BpmnCustomButton;
import com.hq.bpmn.templatedef.dao.BpmnCustomButtonDao;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class BpmnCustomButtonDaoImpl extends JdbcDaoSupport implements BpmnCustomButtonDao {

	private static final BeanPropertyRowMapper<BpmnCustomButton> ROW_MAPPER = BeanPropertyRowMapper.newInstance(BpmnCustomButton.class);

	@Override
	public List<BpmnCustomButton> selectCustomButtonsByButtonKey(String[] buttonKey) {
		return selectCustomButtonsByButtonKeys(Arrays.asList(buttonKey));
	}

	@Override
	public List<BpmnCustomButton> selectCustomButtonsByButtonKeys(List<String> buttonKey) {
		return new NamedParameterJdbcTemplate(getJdbcTemplate()).query(
				"SELECT * FROM BPMN_CUSTOM_BUTTON WHERE BUTTON_KEY IN (:keys) ORDER BY BUTTON_ORDER",
				Collections.singletonMap("keys", buttonKey), ROW_MAPPER);
	}

	@Override
	public List<BpmnCustomButton> selectCustomButtons() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String selectSysId() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int addTempCustomButton(BpmnCustomButton bpmnCustomButton) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int updateBpmnTempCustomButtonById(Map<String, String> param) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int deleteBpmnTempCustomButtonById(String id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<BpmnCustomButton> selectCustomButtonsByButtonName(String buttonName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public BpmnCustomButton selectCustomButtonsById(String id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<BpmnCustomButton> selectCustomButtonsByKey(String buttonKey) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<BpmnCustomButton> selectSequenceButtonsById(String id) {
		return getJdbcTemplate().query("SELECT * FROM BPMN_CUSTOM_BUTTON WHERE BUTTON_KEY IN (SELECT BATH_COMPLETE_VARIABLE"
				+ " FROM BPMN_SEQUENCE_EXTEND WHERE PROCESS_DEFINITION_ID = ?) ORDER BY BUTTON_ORDER", ROW_MAPPER, id);
	}
}
