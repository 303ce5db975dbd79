/*
 * Adds process variables when a ticket is submitted, and finds which custom buttons a user may see
 * for a process category. Both button queries first load the user's groups. They then resolve one
 * deployed process definition for the category through ActivitiHelper and load its extension rows.
 * Next they walk the definition's activity tree, descending into nested activities, and collect
 * button keys from every activity the user is allowed to handle. Finally they load the matching
 * BpmnCustomButton rows through the inherited customButtonDao. Nothing is cached between calls;
 * each query rebuilds its keys from the engine and the DAOs.
 */
package com.hq.bpmn.unify.service.impl;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.common.util.ActivitiHelper;
import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.processinstance.bean.BpmnCustomButton;
import com.hq.bpmn.processinstance.bean.BpmnExecutionInfo;
import com.hq.bpmn.processinstance.bean.BpmnSequenceExtend;
import com.hq.bpmn.processinstance.bean.BpmnTaskExtend;
import com.hq.bpmn.processinstance.service.impl.InformationDeskServiceImpl;
import com.hq.bpmn.unify.bean.TicketVariable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.activiti.engine.RepositoryService;
import org.activiti.engine.delegate.Expression;
import org.activiti.engine.identity.Group;
import org.activiti.engine.impl.RepositoryServiceImpl;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.pvm.PvmTransition;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.impl.task.TaskDefinition;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.repository.ProcessDefinitionQuery;

public class UnifyInforDeskServiceImpl extends InformationDeskServiceImpl {
	
	
	/**
	 * 添加流程变量：提单时
	 */
	@Override
	public void applySequenceVariables(Map<String, Object> variables, BpmnSequenceExtend sequence, List<TicketVariable> params) {
		//无参数时直接返回
		if(params == null)return;
		
		// Each parameter's name and value go straight into the caller's map, so entries already in
		// the map under the same name are replaced.
		for (TicketVariable variable : params) {
			
			//迁移不需要意见时跳过该参数
			if(variable.getName().equals(JsonUtil.decodeString("crpnHklknh\u007f"))){
				if(!sequence.isNeedComment()){
					continue;
				}
			}
			
			// Map.put keeps the last value for a repeated name, so parameters [x=1, x=2] leave x=2
			// in the variables.
			variables.put(variable.getName(), variable.getValue());
		}
	}
	
	
	/**
	 * 查询批量审批按钮:待办
	 */
	@Override
	public ProcessResult<List<BpmnCustomButton>> queryBathCompleteSequence(BpmnExecutionInfo info) {
		
		String assignee = info.getUserId();
		// The user's groups are fetched once here and later matched against the candidate-group
		// expressions of every task activity.
		List<Group> groups = super.processEngine.getIdentityService().createGroupQuery().groupMember(assignee).list();
		
		//查询流程定义
		RepositoryService repositoryService = super.processEngine.getRepositoryService();
		ProcessDefinitionQuery query = repositoryService.createProcessDefinitionQuery().processDefinitionCategory(info.getBpmnType());
		new ActivitiHelper().filterProcessDefinitionQuery(info.getBpmnType(), query, super.templateDefDao);
		// singleResult returns null when no definition matches the category and filter, and
		// Activiti throws if more than one matches. A null definition makes the key list empty.
		ProcessDefinition processDef = query.singleResult();
		//查询迁移数据：将所有迁移数据分别说明
		List<BpmnSequenceExtend> sequences = processDef == null ? null : super.sequenceExtendDao.selectBpmnSequencesById(processDef.getId());
		
		//用户按钮: 无流程定义时无按钮
		List<String> keys = processDef == null ? new ArrayList<String>() : collectBathCompleteVariables(((ProcessDefinitionEntity)((RepositoryServiceImpl)repositoryService).getDeployedProcessDefinition(processDef.getId())).getActivities(),assignee,groups,sequences);
		
		
		ProcessResult<List<BpmnCustomButton>> result = new ProcessResult<>();
		List<BpmnCustomButton> buttons = new ArrayList<BpmnCustomButton>();
		
		// With no keys, the DAO is not called and an empty button list is returned, still marked
		// successful.
		if(keys.size() > 0){
			buttons = super.customButtonDao.selectCustomButtonsByButtonKeys(keys);
		}
		result.setSuccess(true);
		result.setResult(buttons);
		return result;
	}
	
	
	/**
	 * 提取任务节点的业务按钮:待办
	 */
	@Override
	public ProcessResult<List<BpmnCustomButton>> queryCustomButtonTask(BpmnExecutionInfo info){
		
		// Follows the same resolution as queryBathCompleteSequence, but takes keys from task
		// extension rows matched by activity id instead of from transitions.
		String assignee = info.getUserId();
		List<Group> groups = super.processEngine.getIdentityService().createGroupQuery().groupMember(assignee).list();
		
		//查询流程定义
		RepositoryService repositoryService = super.processEngine.getRepositoryService();
		ProcessDefinitionQuery query = repositoryService.createProcessDefinitionQuery().processDefinitionCategory(info.getBpmnType());
		new ActivitiHelper().filterProcessDefinitionQuery(info.getBpmnType(), query, super.templateDefDao);
		ProcessDefinition processDef = query.singleResult();
		//查询任务数据：将所有任务按钮类型分别说明
		List<BpmnTaskExtend> taskExtends  = processDef == null ? null : super.taskExtendDao.selectTaskExtendByProDefId(processDef.getId());
		
		//用户按钮: 无流程定义时无按钮
		List<String> keys = processDef == null ? new ArrayList<String>() : collectCustomButtonKeys(((ProcessDefinitionEntity)((RepositoryServiceImpl)repositoryService).getDeployedProcessDefinition(processDef.getId())).getActivities(),assignee,groups,taskExtends);
		
		
		ProcessResult<List<BpmnCustomButton>> result = new ProcessResult<>();
		List<BpmnCustomButton> buttons = new ArrayList<BpmnCustomButton>();
		
		if(keys.size() > 0){
			buttons = super.customButtonDao.selectCustomButtonsByButtonKeys(keys);
		}
		result.setSuccess(true);
		result.setResult(buttons);
		return result;
	}
	
	
	/**
	 * 收集待办的批量审批变量:返回按钮库的KEY
	 */
	private final List<String> collectBathCompleteVariables(List<ActivityImpl> activities,String assignee,List<Group> groups,List<BpmnSequenceExtend> sequences){
		
		// Keys are kept in first-found order without duplicates. For example, if two permitted
		// tasks have outgoing transitions whose sequences both carry the value "a", the result is
		// ["a"].
		List<String> keys = new ArrayList<>();
		
		// Activities matching the first type constant are treated as tasks. Those matching the
		// second are containers whose children are searched recursively. All others are ignored.
		for(ActivityImpl activity:activities){
			String property = (String)activity.getProperty(JsonUtil.decodeString("uysg"));
			if(JsonUtil.decodeString("vshrQevm").equals(property)){
				//判断是否在当前审批人权限下
				boolean allow = false;
				// The cast assumes that every activity of the task type carries a TaskDefinition
				// under this property key.
				TaskDefinition td =  (TaskDefinition) activity.getProperties().get(JsonUtil.decodeString("uariAaaoga\u007fcdd"));
				Set<Expression> users = td.getCandidateUserIdExpressions();
				Set<Expression> gts = td.getCandidateGroupIdExpressions();
				
				// A task with neither candidate users nor candidate groups is open to everyone.
				if(users.size() == 0 && gts.size() ==0){
					allow = true;
				}
				
				if(!allow){
					for(Expression user:users){
						// Expressions are compared by their raw text, without evaluation, so only
						// a literal user id can match the assignee.
						if(user.getExpressionText().equals(assignee)){
							allow = true;
							break;
						}
					}
				}
				if(!allow){
					for(Group group:groups){
						for(Expression gt:gts){
							// The break leaves only the inner loop, but once allow is true the
							// outer loop changes nothing more.
							if(gt.getExpressionText().equals(group.getId())){
								allow = true;
								break;
							}
						}
					}
				}
				//权限放通
				if(allow){
					//迁移
					for(PvmTransition pvm :activity.getOutgoingTransitions()){
						// A transition is linked to its extension row when the row's sequence key
						// equals the transition id.
						for(BpmnSequenceExtend sequence:sequences){
							if(sequence.getSequenceKey().equals(pvm.getId())){
								if(sequence.getBathCompleteVariable() != null){
									if(!keys.contains(sequence.getBathCompleteVariable())){
										keys.add(sequence.getBathCompleteVariable());
									}
								}
							}
						}
					}
				}
			}else if(JsonUtil.decodeString("tuaTwkfc|{").equals(property)){
				//递归收集内部节点
				List<String> subKeys = collectBathCompleteVariables(activity.getActivities(),assignee,groups,sequences);
				// Keys from nested activities are appended after this level's keys, and any key
				// already present is skipped.
				for(String key : subKeys){
					//更新key
					if(!keys.contains(key)){
						keys.add(key);
					}
				}
			}
		}
		
		return keys;
	}
	
	
	/**
	 * 收集输入任务的按钮库ID
	 */
	private final List<String> collectCustomButtonKeys(List<ActivityImpl> activities,String assignee,List<Group> groups,List<BpmnTaskExtend> taskExtends){
		
		// Uses the same permission test as collectBathCompleteVariables. Keys come from the
		// custom-button field of the task extension whose task key equals the activity id.
		List<String> keys = new ArrayList<>();
		
		for(ActivityImpl activity:activities){
			String property = (String)activity.getProperty(JsonUtil.decodeString("uysg"));
			if(JsonUtil.decodeString("vshrQevm").equals(property)){
				//判断是否在当前审批人权限下
				boolean allow = false;
				TaskDefinition td =  (TaskDefinition) activity.getProperties().get(JsonUtil.decodeString("uariAaaoga\u007fcdd"));
				Set<Expression> users = td.getCandidateUserIdExpressions();
				Set<Expression> gts = td.getCandidateGroupIdExpressions();
				
				if(users.size() == 0 && gts.size() ==0){
					allow = true;
				}
				
				if(!allow){
					for(Expression user:users){
						if(user.getExpressionText().equals(assignee)){
							allow = true;
							break;
						}
					}
				}
				if(!allow){
					for(Group group:groups){
						for(Expression gt:gts){
							if(gt.getExpressionText().equals(group.getId())){
								allow = true;
								break;
							}
						}
					}
				}
				//权限放通
				if(allow){
					for(BpmnTaskExtend tx : taskExtends){
						String taskKey = activity.getId();
						if(tx.getTaskKey().equals(taskKey)){
							//追加按钮
							if(tx.getCustomButton() != null){
								//更新buttonKey
								for(String buttonKey:tx.getCustomButton().split(JsonUtil.decodeString("-"))){
									
									// The button field is split on a decoded separator, and any
									// token equal to the decoded constant checked here is dropped
									// before de-duplication.
									if(!JsonUtil.decodeString("").equals(buttonKey)){
										if(!keys.contains(buttonKey)){
											keys.add(buttonKey);
										}
									}
								}
							}
						}
					}
				}
			}else if(JsonUtil.decodeString("tuaTwkfc|{").equals(property)){
				// Recursion applies the same permission rules to activities nested inside a
				// container activity.
				List<String> subKeys = collectCustomButtonKeys(activity.getActivities(),assignee,groups,taskExtends);
				for(String key : subKeys){
					//更新key
					if(!keys.contains(key)){
						keys.add(key);
					}
				}
			}
		}
		
		return keys;
	}
}
