package com.hq.bpmn.templatedef.dao.impl;

import com.hq.bpmn.templatedef.bean.BpmnCode;
import com.hq.bpmn.templatedef.dao.BpmnCodeDao;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class BpmnCodeDaoImpl extends JdbcDaoSupport implements BpmnCodeDao {

	private static final BeanPropertyRowMapper<BpmnCode> ROW_MAPPER = BeanPropertyRowMapper.newInstance(BpmnCode.class);

	@Override
	public int updateHiBusinessKeybyInsID(Map<String, String> params) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<BpmnCode> selectCode() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String selectSysId() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int addBpmnCode(BpmnCode bpmnCode) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int updateBpmnCodeById(BpmnCode bpmnCode) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int deleteBpmnCodeById(String id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public BpmnCode selectCodeById(String id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<BpmnCode> selectCodeByTempType(String tempType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<BpmnCode> selectCodeByCodeType(String codeType) {
		throw new UnsupportedOperationException();
	}
}
