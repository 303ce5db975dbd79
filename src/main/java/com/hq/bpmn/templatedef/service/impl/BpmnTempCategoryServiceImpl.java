/*
 * Manages template categories, each with a name, a category value, a description and a parent id,
 * through a category DAO. A template DAO is used only to refuse deletes while templates still use
 * a category. Adds and edits enforce unique names and unique category values against stored rows,
 * and an edit that changes nothing is rejected. When an edit changes the category value, a second
 * DAO call passes the old and new values on. Both DAOs are injected through setters and must be
 * set first.
 */
package com.hq.bpmn.templatedef.service.impl;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.templatedef.bean.BpmnTempCategory;
import com.hq.bpmn.templatedef.dao.BpmnTempCategoryDao;
import com.hq.bpmn.templatedef.dao.BpmnTemplateDefDao;
import com.hq.bpmn.templatedef.service.BpmnTempCategoryService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class BpmnTempCategoryServiceImpl implements BpmnTempCategoryService {

	private BpmnTempCategoryDao tempCategoryDao;
	/**
	 * Used only by deleteTempCategoryByCategory.
	 */
	private BpmnTemplateDefDao  templateDefDao;
	public Logger logger = Logger.getLogger(BpmnTempCategoryServiceImpl.class);

	public void setBpmnTempCategoryDao(BpmnTempCategoryDao tempCategoryDao) {
		this.tempCategoryDao = tempCategoryDao;
	}
	public void setBpmnTemplateDefDao(BpmnTemplateDefDao templateDefDao) {
		this.templateDefDao  = templateDefDao;
	}
	@Override
	public ProcessResult<List<BpmnTempCategory>> queryTempCategory() {
		ProcessResult<List<BpmnTempCategory>> result = new ProcessResult<List<BpmnTempCategory>>();
		result.setResult(tempCategoryDao.selectTempCategory());
		result.setSuccess(true);
		result.setMessage(JsonUtil.decodeString("\u83b8\u53d8\u6213\u529d"));
		return result;
	}

	@Override
	public BpmnTempCategory queryTempCategoryById(String id) {
		return tempCategoryDao.selectTempCategoryById(id);
	}

	@Override
	public ProcessResult<List<BpmnTempCategory>> queryTempCategoryByCategory(String category) {
		ProcessResult<List<BpmnTempCategory>> result = new ProcessResult<List<BpmnTempCategory>>();
		List<BpmnTempCategory> categories = tempCategoryDao.selectTempCategoryByCategory(category);
		result.setResult(categories);
		result.setSuccess(true);
		result.setMessage(JsonUtil.decodeString("\u83b8\u53d8\u6213\u529d"));
		return result;
	}

	@Override
	public ProcessResult<String> addTempCategory(BpmnTempCategory category) {
		ProcessResult<String> res = new ProcessResult<String>();

		// 如果类别名称重复，返回错误，不能保存数据
		List<BpmnTempCategory> bpmnTempCategories = tempCategoryDao.selectTempCategoryName(category.getName());
		if (bpmnTempCategories.size() > 0) {
			res.setSuccess(false);
			res.setMessage(JsonUtil.decodeString("\u8be6\u540d\u79f3\u5df2\u5b5d\u572e\uff08"));
			res.setResult(bpmnTempCategories.get(0).getName());
			return res;
		}

		
		// 判断类型
		List<BpmnTempCategory> sameCategories = tempCategoryDao.selectTempCategoryByCategory(category.getCategory());
		if (sameCategories.size() > 0) {
			res.setSuccess(false);
			res.setResult(sameCategories.get(0).getCategory());
			res.setMessage(JsonUtil.decodeString("\u8be6\u7c7b\u578a\u5df2\u7ecc\u5b5e\u572f"));
			return res;
		}


		// 保存模板类别数据
		tempCategoryDao.insertBpmnTempCategory(category);

		res.setMessage(JsonUtil.decodeString("\u6d42\u7a0b\u6a24\u724c\u5b9f\u4e4d\u5201\u7c7d\u5897\u52aa\u621b\u5295\uff0e"));
		// Success is true once both uniqueness checks pass, whatever the insert reports.
		res.setSuccess(true);

		return res;
	}

	@Override
	public ProcessResult<List<BpmnTempCategory>> modifyTempCategory(Map<String,String> params) {
		ProcessResult<List<BpmnTempCategory>> res = new ProcessResult<List<BpmnTempCategory>>();
		
		// The stored row is looked up by the id in params; the row must exist, because a null
		// beforeCategory throws on the next line.
		BpmnTempCategory beforeCategory = tempCategoryDao.selectTempCategoryById(params.get(JsonUtil.decodeString("jf")));
		// The edit is refused as unchanged when name, category value and description all equal the
		// stored ones and the parent entry either equals the stored parent id or is blank after
		// trimming. For example, resubmitting the stored values with an empty parent field lands
		// here. Every entry tested must be present, because equals is called on each one.
		if (params.get(JsonUtil.decodeString("oapg")).equals(beforeCategory.getName()) && params.get(JsonUtil.decodeString("dawgdku\u007f")).equals(beforeCategory.getCategory()) && params.get(JsonUtil.decodeString("eerawmwtbge")).equals(beforeCategory.getDescription()) && (params.get(JsonUtil.decodeString("qcdxbcjvr")).equals(beforeCategory.getpId())||JsonUtil.decodeString("").equals(params.get(JsonUtil.decodeString("qcdxbcjvr")).trim()))) {
			res.setSuccess(false);
			res.setMessage(JsonUtil.decodeString("\u8be6\u5185\u5bbc\u6ca3\u670e\u4eff\u4f54\u4fea\u6532\uff09"));			
			return res;
		}
		// Uniqueness is queried only for a changed name, so a row keeping its own name is not
		// counted as a duplicate.
		if (!params.get(JsonUtil.decodeString("oapg")).equals(beforeCategory.getName())) {
			// 验证类别确认，如果类别名称重复，返回错误
			List<BpmnTempCategory> entities = tempCategoryDao
					.selectTempCategoryName(params.get(JsonUtil.decodeString("oapg")));
			if (entities.size() > 0) {
				res.setSuccess(false);
				res.setMessage(JsonUtil.decodeString("\u8be6\u540d\u79f3\u5df2\u5b5d\u572e\uff08"));
				return res;
			}
		}
		
		// 判断类型
		if (!params.get(JsonUtil.decodeString("dawgdku\u007f")).equals(beforeCategory.getCategory())) {
			// 如果类型重复，返回错误
			List<BpmnTempCategory> bpmnCategories = tempCategoryDao.selectTempCategoryByCategory(params.get(JsonUtil.decodeString("dawgdku\u007f")));
			if (bpmnCategories.size() > 0) {
				res.setSuccess(false);
				res.setMessage(JsonUtil.decodeString("\u8be6\u7c7b\u578a\u5df2\u7ecc\u5b5e\u572f"));
				return res;
			}
		}
		
		// The update runs before the parent step below, and both run whether or not this update
		// changed rows.
		int rows = tempCategoryDao.updateBpmnTempCategory(params);
		String beforId = params.get(JsonUtil.decodeString("pngAfrdah|t"));
		// afterId comes from the same map entry used above as the new category value, so the two
		// differ only when the edit changes the category value. params must hold the entry read
		// into beforId, or the equals call throws.
		String afterId = params.get(JsonUtil.decodeString("dawgdku\u007f"));
		//如果两个对象不相等;则对数据库进行修改出数据改变；
		if(!beforId.equals(afterId)){
			// The old and new values go to the DAO in a fresh two-entry map, so rows tied to the
			// old value can be moved to the new one.
			Map<String, String> map = new HashMap();
			map.put(JsonUtil.decodeString("pngAfrdah|t"), beforId);
			map.put(JsonUtil.decodeString("oevAfrdah|t"), afterId);
			tempCategoryDao.updateTempCategoryByParentId(map);
		}
		if (rows > 0) {
			res.setMessage(JsonUtil.decodeString("\u4fef\u6539\u6d44\u7a09\u6a26\u724e\u5b9d\u4e4f\u520f\u7c73\u621b\u5295\uff0e"));
			res.setSuccess(true);
			// The full category list is reloaded on success and failure alike.
			res.setResult(tempCategoryDao.selectTempCategory());
		} else {
			res.setMessage(JsonUtil.decodeString("\u4fef\u6539\u6d44\u7a09\u6a26\u724e\u5b9d\u4e4f\u520f\u7c73\u593c\u8d2f\uff0e"));
			res.setSuccess(false);
			res.setResult(tempCategoryDao.selectTempCategory());
		}
		return res;
	}

	@Override
	public ProcessResult<String> deleteTempCategoryByCategory(String category) {
		ProcessResult<String> res = new ProcessResult<String>();

		// 根据类型查流程模板类别有没有绑定流程
		List<?> templates = templateDefDao.queryTemplateDefByCategory(category);
		// A null template list is treated like an empty one, so either case allows the delete.
		if (templates != null && templates.size() != 0) {
			res.setSuccess(false);
			res.setMessage(JsonUtil.decodeString("\u6b65\u7c7b\u578a\u5b5c\u572d\u6d45\u7a0e\u6a27\u6778&\u4e08\u80f7\u522d\u966a\uff10"));
		} else {
			// The delete's row count is not checked; success is reported even if nothing matched.
			tempCategoryDao.deleteTempCategoryByCategory(category);
			res.setSuccess(true);
			res.setMessage(JsonUtil.decodeString("\u5221\u9666\u6213\u529d\uff06"));
		}

		return res;
	}

	@Override
	public ProcessResult<String> selectTempCategoryName(String name) {
		ProcessResult<String> result = new ProcessResult<String>();
		//验证名称是否为空
		if(name != null && !JsonUtil.decodeString("").equals(name.trim()) && name.trim() != null){
			List<BpmnTempCategory> bpmnTempCategories = tempCategoryDao.selectTempCategoryName(name);		
			if(bpmnTempCategories.size() > 0){
				// Here success true means the name is already taken, the reverse of the add and
				// edit methods, and the stored name is returned.
				result.setSuccess(true);
				result.setMessage(JsonUtil.decodeString("\u8be6\u540d\u79f3\u5df2\u5b5d\u572e\uff08"));
				result.setResult(bpmnTempCategories.get(0).getName());
			}else{
				result.setSuccess(false);	
				result.setMessage(JsonUtil.decodeString("\u67e6\u65e2\u6b67\u540f\u79f5\uff05"));
				result.setResult(JsonUtil.decodeString("1"));
			}
		}else{
			result.setSuccess(false);
			result.setResult(JsonUtil.decodeString("1"));
			result.setMessage(JsonUtil.decodeString("\u67e6\u65e2\u6b67\u540f\u79f5\uff05"));
		}
		return result;
	}

	@Override
	public ProcessResult<String> selectTempCategoryByCategory(String category) {
		ProcessResult<String> result = new ProcessResult<String>();
		//验证类型是否为空
		if(category != null && !JsonUtil.decodeString("").equals(category.trim()) && category.trim() != null){
			List<BpmnTempCategory> bpmnTempCategories = tempCategoryDao.selectTempCategoryByCategory(category);
			if(bpmnTempCategories.size() > 0){
				// As with names, success true means the category value already exists.
				result.setSuccess(true);
				result.setResult(bpmnTempCategories.get(0).getCategory());
				result.setMessage(JsonUtil.decodeString("\u8be6\u7c7b\u578a\u5df2\u7ecc\u5b5e\u572f"));
			}else{
				result.setSuccess(false);
				result.setResult(JsonUtil.decodeString("1"));
				result.setMessage(JsonUtil.decodeString("\u67e6\u65e2\u6b67\u7c79\u5790\uff05"));
			}
		}
		return result;
	}

	@Override
	public BpmnTempCategory selectTempCategoryByCategoryGetCategory(
			String category) {
		// Returns the DAO's single bean directly, without a ProcessResult envelope.
		return tempCategoryDao.selectTempCategoryByCategoryGetCategory(category);
	}
	@Override
	public ProcessResult<List<BpmnTempCategory>> queryTempCategoryByExcludeSpecialCat(
			String category) {
		ProcessResult<List<BpmnTempCategory>> result = new ProcessResult<List<BpmnTempCategory>>();
		// The argument is handed to the DAO as the category to exclude, and success is true for
		// any list, including an empty one.
		List<BpmnTempCategory> categories = tempCategoryDao.selectTempCategoryByExcludeSpecialCat(category);
		result.setResult(categories);
		result.setSuccess(true);
		result.setMessage(JsonUtil.decodeString("\u83b8\u53d8\u6213\u529d"));
		return result;
	}

}
