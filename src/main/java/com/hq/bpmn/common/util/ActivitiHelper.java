/*
 * Narrows an Activiti process definition query to a single deployment: the deployment of the first
 * template definition found for a category, or the latest version when none is found.
 */
package com.hq.bpmn.common.util;

import com.hq.bpmn.templatedef.bean.BpmnTemplateDef;
import com.hq.bpmn.templatedef.dao.BpmnTemplateDefDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.activiti.engine.repository.ProcessDefinitionQuery;

/**
 * 描述(description)   Activiti工作流辅助类
 */
public class ActivitiHelper {
	/**
	 * 描述(description)  流程定义的搜索条件
	 */
	public ProcessDefinitionQuery filterProcessDefinitionQuery(String category,ProcessDefinitionQuery processDefinitionQuery,BpmnTemplateDefDao templateDao){
		Map<String, Object> conditionMap = new HashMap<String, Object>();
		// Both condition keys come from decodeString, and the second condition is fixed at 1, so
		// only templates stored with that value are returned.
		conditionMap.put(JsonUtil.decodeString("dawgdku\177"), category);
        conditionMap.put(JsonUtil.decodeString("weqqnkiU}i\177o"), 1);
        
		List<BpmnTemplateDef> templateDefList=templateDao.selectTemplateDefByCategoryAndState(conditionMap);
		
		// Only the first match counts. An empty list passes null, which makes the overload below
		// fall back to latestVersion.
		return filterProcessDefinitionQuery(processDefinitionQuery,(templateDefList.size()>0?templateDefList.get(0):null));
	}
	
	/**
	 * 描述(description)  流程定义的搜索条件
	 */
	public ProcessDefinitionQuery filterProcessDefinitionQuery(ProcessDefinitionQuery processDefinitionQuery,BpmnTemplateDef templateDef){
		// The query passed in is changed in place and then returned, so callers can chain further
		// conditions onto it.
		if(templateDef==null){       
			processDefinitionQuery.latestVersion();                  //无对应模板时取最新版本
		}else{
			processDefinitionQuery.deploymentId(templateDef.getDeploymentId());
		}
		return processDefinitionQuery;		
	}
}
