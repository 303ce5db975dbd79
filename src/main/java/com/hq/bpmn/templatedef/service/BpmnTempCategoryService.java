package com.hq.bpmn.templatedef.service;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.templatedef.bean.BpmnTempCategory;

import java.util.List;
import java.util.Map;

/**
 * Results are wrapped in ProcessResult, except the by-id and single-category lookups, which return
 * the bean directly. The name and category checks return ProcessResult<String> rather than
 * category lists.
 */
public interface BpmnTempCategoryService{
	ProcessResult<List<BpmnTempCategory>> queryTempCategory();
	/**
	 * 根据id查询模板类别
	 * @param id
	 */
	BpmnTempCategory queryTempCategoryById(String id);
	ProcessResult<List<BpmnTempCategory>> queryTempCategoryByExcludeSpecialCat(String keyword);
	
	/**
	 * 通过单个节点查询
	 * @param category
	 */
	ProcessResult<List<BpmnTempCategory>> queryTempCategoryByCategory(String category);

	/**修改模板类别
	 * @param param
	 */
	ProcessResult<List<BpmnTempCategory>> modifyTempCategory(Map<String,String> param);

	/**
	 * 通过节点名称删除
	 * @param category
	 */
	ProcessResult<String> deleteTempCategoryByCategory(String category);

	/**添加模板类别
	 * @param bpmnTempCategory
	 */
	 ProcessResult<String> addTempCategory(BpmnTempCategory bpmnTempCategory);

	/**根据节点名称查询
	 * @param categoryName
	 */
	ProcessResult<String> selectTempCategoryName(String categoryName);
	
	/**根据节点名称查询
	 * @param category
	 */
	ProcessResult<String> selectTempCategoryByCategory(String category);

	/**根据节点名称查询
	 * @param category
	 */
	BpmnTempCategory selectTempCategoryByCategoryGetCategory(String category);
	
}
