package com.hq.bpmn.templatedef.dao.impl;

import com.hq.bpmn.templatedef.bean.BpmnTempCategory;
import com.hq.bpmn.templatedef.dao.BpmnTempCategoryDao;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class BpmnTempCategoryDaoImpl extends JdbcDaoSupport implements BpmnTempCategoryDao {

	private static final BeanPropertyRowMapper<BpmnTempCategory> ROW_MAPPER = BeanPropertyRowMapper.newInstance(BpmnTempCategory.class);

	@Override
	public List<BpmnTempCategory> selectTempCategory() {
		return getJdbcTemplate().query("SELECT * FROM BPMN_TEMP_CATEGORY ORDER BY ID", ROW_MAPPER);
	}

	@Override
	public BpmnTempCategory selectTempCategoryById(String id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<BpmnTempCategory> selectTempCategoryByExcludeSpecialCat(String category) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void insertBpmnTempCategory(BpmnTempCategory tempCategory) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int updateBpmnTempCategory(Map<String, String> params) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteTempCategoryByCategory(String category) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int updateTempCategoryByParentId(Map<String,String> params) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<BpmnTempCategory> selectTempCategoryName(String categoryName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<BpmnTempCategory> selectTempCategoryByCategory(String category) {
		throw new UnsupportedOperationException();
	}

	@Override
	public BpmnTempCategory selectTempCategoryByCategoryGetCategory(String category) {
		throw new UnsupportedOperationException();
	}
}
