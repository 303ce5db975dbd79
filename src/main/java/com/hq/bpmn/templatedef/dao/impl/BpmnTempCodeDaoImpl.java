package com.hq.bpmn.templatedef.dao.impl;

import com.hq.bpmn.templatedef.bean.BpmnTempCode;
import com.hq.bpmn.templatedef.dao.BpmnTempCodeDao;

import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class BpmnTempCodeDaoImpl extends JdbcDaoSupport implements BpmnTempCodeDao {

	private static final BeanPropertyRowMapper<BpmnTempCode> ROW_MAPPER = BeanPropertyRowMapper.newInstance(BpmnTempCode.class);

	@Override
	public List<BpmnTempCode> selectTempCode() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String selectSysId() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int addTempCode(BpmnTempCode bpmnTempCode) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int updateTempCodeById(BpmnTempCode bpmnTempCode) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int deleteTempCodeById(String id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public BpmnTempCode selectTempCodeById(String id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public BpmnTempCode selectTempCodeAndCategoryById(String id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int selectTempCodeByCodeType(String codeType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int selectTempCodeByCodeName(String name) {
		throw new UnsupportedOperationException();
	}
}
