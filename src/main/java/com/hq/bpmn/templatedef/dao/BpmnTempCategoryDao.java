package com.hq.bpmn.templatedef.dao;

import com.hq.bpmn.templatedef.bean.BpmnTempCategory;

import java.util.List;
import java.util.Map;

/**
 * 模板类别dao
 */
public interface BpmnTempCategoryDao {
	/**
	 * Categories are read by three keys: id, category code and name. The category-code lookup
	 * comes in both list and single-object forms.
	 */
	List<BpmnTempCategory> selectTempCategory();
	BpmnTempCategory selectTempCategoryById(String id);
	/**
	 * Takes one category string and returns a list, not a single bean.
	 */
	List<BpmnTempCategory> selectTempCategoryByExcludeSpecialCat(String category);

	/**
	 * 新建模版类别
	 * 
	 * @param tempCategory
	 */
	void insertBpmnTempCategory(BpmnTempCategory tempCategory);

	/**
	 * 修改 模板类别
	 * 
	 * @param params
	 */
	int updateBpmnTempCategory(Map<String, String> params);

	/**
	 * 删除 模板类别
	 * 
	 * @param category
	 */
	void deleteTempCategoryByCategory(String category);

	/**根据父节点id更新从父节点id
	 * @param params
	 */
	int updateTempCategoryByParentId(Map<String,String> params);
	
	/**根据节点名称查询
	 * @param categoryName
	 */
	List<BpmnTempCategory> selectTempCategoryName(String categoryName);
	
	/**根据节点名称查询
	 * @param category
	 */
	List<BpmnTempCategory> selectTempCategoryByCategory(String category);

	/**根据节点查询单个类别
	 * @param category
	 */
	BpmnTempCategory selectTempCategoryByCategoryGetCategory(String category);
	
}
