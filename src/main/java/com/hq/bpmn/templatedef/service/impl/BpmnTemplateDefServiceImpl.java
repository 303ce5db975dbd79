/*
 * Serves template definitions from BpmnTemplateDefDao and the candidate users of each task node
 * from the Activiti process engine; both are injected by setter and must be set before use.
 * queryNodecandidateUsersByType resolves the definition in use for a process type through
 * ActivitiHelper and passes its id to queryNodecandidateUsers. That method loads the deployed
 * definition and walks its activity tree with collectNodeCandidateUsers. Every result is wrapped
 * in a ProcessResult, and the not-found paths carry the PRM no-definition code and message instead
 * of success.
 */
package com.hq.bpmn.templatedef.service.impl;

import com.hq.bpmn.common.bean.PRM;
import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.common.util.ActivitiHelper;
import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.exception.BpmnException;
import com.hq.bpmn.templatedef.bean.BpmnCode;
import com.hq.bpmn.templatedef.bean.BpmnIdGroup;
import com.hq.bpmn.templatedef.bean.BpmnIdUser;
import com.hq.bpmn.templatedef.bean.BpmnTempCategory;
import com.hq.bpmn.templatedef.bean.BpmnTemplateDef;
import com.hq.bpmn.templatedef.dao.BpmnTemplateDefDao;
import com.hq.bpmn.templatedef.service.BpmnTemplateDefService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.activiti.engine.ProcessEngine;
import org.activiti.engine.delegate.Expression;
import org.activiti.engine.identity.User;
import org.activiti.engine.impl.RepositoryServiceImpl;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.impl.task.TaskDefinition;
import org.activiti.engine.repository.ProcessDefinition;

/**
 * 流程模板定义服务: 模板查询、按类型删除、节点候选人查询
 */
public class BpmnTemplateDefServiceImpl implements BpmnTemplateDefService {

	/**
	 * Source of template definition rows; also passed to ActivitiHelper to narrow engine queries.
	 */
	private BpmnTemplateDefDao templateDefDao;

	/**
	 * Gives access to the repository and identity services.
	 */
	private ProcessEngine processEngine;

	public void setBpmnTemplateDefDao(BpmnTemplateDefDao templateDefDao) {
		this.templateDefDao = templateDefDao;
	}

	public void setProcessEngine(ProcessEngine processEngine) {
		this.processEngine = processEngine;
	}

	@Override
	public ProcessResult<BpmnTemplateDef> queryTemplateDefById(String id) {
		// An unknown id does not throw; the result keeps success unset and carries the PRM
		// no-definition code and message.
		ProcessResult<BpmnTemplateDef> result = new ProcessResult<BpmnTemplateDef>();
		result.setResult(templateDefDao.selectTemplateDefById(id));
		if (result.getResult() == null) {
			result.setCode(PRM.BPMN_TYPE_WITH_NONE_DEF_CODE);
			result.setMessage(PRM.BPMN_TYPE_WITH_NONE_DEF);
		} else {
			result.setSuccess(true);
		}
		return result;
	}

	@Override
	public ProcessResult<String> deleteTemplateDefByCategory(String category) throws BpmnException {
		ProcessResult<String> result = new ProcessResult<String>();
		// The deleted row count is returned as text, for example "3", and even "0" counts as
		// success.
		result.setResult(String.valueOf(templateDefDao.deleteTemplateDefByCategory(category)));
		result.setSuccess(true);
		// The message text is produced at run time by JsonUtil.decodeString.
		result.setMessage(JsonUtil.decodeString("\u5221\u9666\u6213\u529d\uff06"));
		return result;
	}

	/**
	 * 流程定义中每个用户任务的候选人: 候选用户与候选组成员
	 */
	@Override
	public ProcessResult<Map<String, List<String>>> queryNodecandidateUsers(String resGridCache, String templateId) {
		// The cast to RepositoryServiceImpl exposes getDeployedProcessDefinition, which gives the
		// parsed definition with its activity tree. resGridCache is not read here.
		ProcessDefinitionEntity definition = (ProcessDefinitionEntity) ((RepositoryServiceImpl) processEngine
				.getRepositoryService()).getDeployedProcessDefinition(templateId);
		// A LinkedHashMap keeps the nodes in traversal order, and tasks inside a nested activity
		// appear where that activity sits.
		Map<String, List<String>> nodes = new LinkedHashMap<String, List<String>>();
		collectNodeCandidateUsers(definition.getActivities(), nodes);
		ProcessResult<Map<String, List<String>>> result = new ProcessResult<Map<String, List<String>>>();
		result.setResult(nodes);
		result.setSuccess(true);
		return result;
	}

	/**
	 * 按流程类型取当前使用的流程定义, 再查询其节点候选人
	 */
	@Override
	public ProcessResult<Map<String, List<String>>> queryNodecandidateUsersByType(String resGridCache) {
		// ActivitiHelper narrows the category query with the template definitions; Activiti's
		// singleResult gives null when nothing matches and throws when more than one definition
		// remains.
		ProcessDefinition definition = new ActivitiHelper().filterProcessDefinitionQuery(resGridCache,
				processEngine.getRepositoryService().createProcessDefinitionQuery().processDefinitionCategory(resGridCache),
				templateDefDao).singleResult();
		// A process type with no definition ends here with the PRM code and message and success
		// unset.
		if (definition == null) {
			ProcessResult<Map<String, List<String>>> result = new ProcessResult<Map<String, List<String>>>();
			result.setCode(PRM.BPMN_TYPE_WITH_NONE_DEF_CODE);
			result.setMessage(PRM.BPMN_TYPE_WITH_NONE_DEF);
			return result;
		}
		// resGridCache is passed on even though queryNodecandidateUsers does not use it.
		return queryNodecandidateUsers(resGridCache, definition.getId());
	}

	/**
	 * Depth-first walk that shares one map across recursion. An activity whose type property
	 * equals the first decoded string gets an entry keyed by its id. An activity matching the
	 * second decoded string is descended into, and every other type is skipped.
	 */
	private final void collectNodeCandidateUsers(List<ActivityImpl> activities, Map<String, List<String>> nodes) {
		for (ActivityImpl activity : activities) {
			String type = (String) activity.getProperty(JsonUtil.decodeString("uysg"));
			if (JsonUtil.decodeString("vshrQevm").equals(type)) {
				TaskDefinition td = (TaskDefinition) activity.getProperty(JsonUtil.decodeString("uariAaaoga\u007fcdd"));
				// The contains checks keep the list free of repeats and in first-seen order:
				// direct candidate users first, then group members.
				List<String> users = new ArrayList<String>();
				// Raw expression text is stored, so an expression such as ${x} is kept as written,
				// not evaluated.
				for (Expression user : td.getCandidateUserIdExpressions()) {
					if (!users.contains(user.getExpressionText())) {
						users.add(user.getExpressionText());
					}
				}
				for (Expression group : td.getCandidateGroupIdExpressions()) {
					// The raw group text is used as the group id for the identity service's member
					// query; each member not already listed is added.
					for (User user : processEngine.getIdentityService().createUserQuery()
							.memberOfGroup(group.getExpressionText()).list()) {
						if (!users.contains(user.getId())) {
							users.add(user.getId());
						}
					}
				}
				// A node with no candidates still gets an entry, with an empty list.
				nodes.put(activity.getId(), users);
			} else if (JsonUtil.decodeString("tuaTwkfc|{").equals(type)) {
				// Recurses into the nested activities and adds their nodes to the same map.
				collectNodeCandidateUsers(activity.getActivities(), nodes);
			}
		}
	}

	@Override
	public ProcessResult<List<BpmnTemplateDef>> queryTemplateDef() {
		throw new UnsupportedOperationException();
	}

	@Override
	public ProcessResult<List<BpmnTemplateDef>> queryTemplateDefByQueryCondition(Map<String, Object> mp) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ProcessResult<List<BpmnTemplateDef>> queryTemplateDefByCategory(String category) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ProcessResult<List<BpmnCode>> queryBpmnCodeByType(String codeType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ProcessResult<Integer> queryTempCountByCategory(String category) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ProcessResult<String> saveTemplateDef(String templateDef, String resGridCache) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ProcessResult<String> deleteTemplateDefById(String id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ProcessResult<String> modifyVersionStateById(String id, int newVersionState) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ProcessResult<List<BpmnTempCategory>> deleteCategoryValidateByCategory(String category) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ProcessResult<String> deployProcessModel(String templateId, String fileName) throws BpmnException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ProcessResult<List<BpmnIdUser>> queryBpmnIdUserByName(String userId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ProcessResult<List<BpmnIdGroup>> queryBpmnIdGroup() {
		throw new UnsupportedOperationException();
	}

	@Override
	public ProcessResult<List<BpmnCode>> getCustomButton() {
		throw new UnsupportedOperationException();
	}

	@Override
	public ProcessResult<String> saveTemplateDef(String templateDef, String cache, String resGridCache) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ProcessResult<String> saveTemplateDef(String templateDef, String cache, String resGridCache, String idName,
			String templateName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ProcessResult<List<String>> queryBpmnUserByUserAndGroup(String userName, String templateId) {
		throw new UnsupportedOperationException();
	}
}
