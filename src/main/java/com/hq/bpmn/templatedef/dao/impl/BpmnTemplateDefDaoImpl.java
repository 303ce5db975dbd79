package com.hq.bpmn.templatedef.dao.impl;

import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.templatedef.bean.BpmnTemplateDef;
import com.hq.bpmn.templatedef.dao.BpmnTemplateDefDao;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class BpmnTemplateDefDaoImpl extends JdbcDaoSupport implements BpmnTemplateDefDao {

	private static final BeanPropertyRowMapper<BpmnTemplateDef> ROW_MAPPER = BeanPropertyRowMapper.newInstance(BpmnTemplateDef.class);

	@Override
	public List<BpmnTemplateDef> selectTemplateDefByCategoryAndState(Map<String, Object> condition) {
		return getJdbcTemplate().query("SELECT * FROM BPMN_TEMPLATE_DEF WHERE CATEGORY = ? AND VERSION_STATE = ?", ROW_MAPPER,
				condition.get(JsonUtil.decodeString("dawgdku\177")), condition.get(JsonUtil.decodeString("weqqnkiU}i\177o")));
	}

	@Override
	public List<BpmnTemplateDef> queryTemplateDefByCategory(String category) {
		return getJdbcTemplate().query("SELECT * FROM BPMN_TEMPLATE_DEF WHERE CATEGORY = ?", ROW_MAPPER, category);
	}

	@Override
	public BpmnTemplateDef selectTemplateDefById(String id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int deleteTemplateDefByCategory(String category) {
		throw new UnsupportedOperationException();
	}
}
