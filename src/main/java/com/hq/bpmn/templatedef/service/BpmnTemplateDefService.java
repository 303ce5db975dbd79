/*
 * Service contract for template definitions: queries by condition map, category or id, saving from
 * string payloads, deletion by id or category, version-state changes, deployment of a template
 * under a file name, and lookups of users, groups, codes and node candidates. Every method returns
 * a ProcessResult wrapper.
 */
package com.hq.bpmn.templatedef.service;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.exception.BpmnException;
import com.hq.bpmn.templatedef.bean.BpmnCode;
import com.hq.bpmn.templatedef.bean.BpmnIdGroup;
import com.hq.bpmn.templatedef.bean.BpmnIdUser;
import com.hq.bpmn.templatedef.bean.BpmnTempCategory;
import com.hq.bpmn.templatedef.bean.BpmnTemplateDef;

import java.util.List;
import java.util.Map;

public interface BpmnTemplateDefService{
	
	ProcessResult<List<BpmnTemplateDef>> queryTemplateDef();
	
	ProcessResult<List<BpmnTemplateDef>> queryTemplateDefByQueryCondition(Map<String, Object> mp);

	ProcessResult<List<BpmnTemplateDef>> queryTemplateDefByCategory(String category);
	
	ProcessResult<List<BpmnCode>> queryBpmnCodeByType(String codeType);
	
	ProcessResult<Integer> queryTempCountByCategory(String category);
	
	ProcessResult<BpmnTemplateDef> queryTemplateDefById(String id);

	/**
	 * The three saveTemplateDef overloads differ in whether a cache string, an id name and a
	 * template name come along with the definition and resGridCache strings.
	 */
	ProcessResult<String> saveTemplateDef(String templateDef,String resGridCache);

	ProcessResult<String> deleteTemplateDefById(String id);

	/**
	 * Only this deletion and deployProcessModel declare BpmnException; the other methods declare
	 * no checked exceptions.
	 */
	ProcessResult<String> deleteTemplateDefByCategory(String category) throws BpmnException;

	ProcessResult<String> modifyVersionStateById(String id, int newVersionState);

	ProcessResult<List<BpmnTempCategory>> deleteCategoryValidateByCategory(String category);

	ProcessResult<String> deployProcessModel(String templateId,String fileName) throws BpmnException;
	
	ProcessResult<List<BpmnIdUser>> queryBpmnIdUserByName(String userId);
	
	ProcessResult<List<BpmnIdGroup>> queryBpmnIdGroup();



	ProcessResult<List<BpmnCode>> getCustomButton();


	ProcessResult<String> saveTemplateDef(String templateDef, String cache,
			String resGridCache);
	ProcessResult<String> saveTemplateDef(String templateDef, String cache,
			String resGridCache,String idName,
			String templateName);
	
	ProcessResult<List<String>> queryBpmnUserByUserAndGroup(String userName, String templateId);



	/**
	 * Returns a map from string keys to string lists built from resGridCache and a template id;
	 * the ByType variant takes only resGridCache.
	 */
	ProcessResult<Map<String,List<String>>> queryNodecandidateUsers(String resGridCache,String templateId);
	
	ProcessResult<Map<String,List<String>>> queryNodecandidateUsersByType(String resGridCache);
	

}
