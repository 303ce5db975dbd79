/*
 * Contract for reading template definitions by category, state or id and deleting them by
 * category; BpmnTemplateDefDaoImpl backs it with plain SQL.
 */
package com.hq.bpmn.templatedef.dao;

import com.hq.bpmn.templatedef.bean.BpmnTemplateDef;

import java.util.List;
import java.util.Map;

/**
 * 流程模板定义dao
 */
public interface BpmnTemplateDefDao {

	List<BpmnTemplateDef> selectTemplateDefByCategoryAndState(Map<String, Object> condition);

	List<BpmnTemplateDef> queryTemplateDefByCategory(String category);

	BpmnTemplateDef selectTemplateDefById(String id);

	/**
	 * Returns how many definitions were removed.
	 */
	int deleteTemplateDefByCategory(String category);
}
