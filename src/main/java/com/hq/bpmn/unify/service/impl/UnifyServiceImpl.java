/*
 * Serves process-level queries for a ticket, which is identified by the process business key
 * within a process-definition category. It locates the ticket's running process instance, or for
 * variable lookup a historic instance or a rule-filtered definition. From that it reads the
 * business variables defined for the process definition. It also turns JSON arrays of name/value
 * pairs into process or task variables. For permissions, it works out whether the user started the
 * ticket, handled the previous task, or can handle a current task. For each such role it builds
 * table and field privilege lists for the instance's current activity nodes. DAOs and the table
 * service are supplied through setters before use.
 */
package com.hq.bpmn.unify.service.impl;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.common.util.ActivitiHelper;
import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.processinstance.bean.BpmnExecutionInfo;
import com.hq.bpmn.processinstance.service.impl.ProcessInstanceServiceImpl;
import com.hq.bpmn.templatedef.service.BpmnTableService;
import com.hq.bpmn.unify.bean.BpmnFieldPrivilege;
import com.hq.bpmn.unify.bean.BpmnFieldSecu;
import com.hq.bpmn.unify.bean.BpmnTablePrivilege;
import com.hq.bpmn.unify.bean.BpmnTableSecu;
import com.hq.bpmn.unify.bean.BpmnTaskPrivilege;
import com.hq.bpmn.unify.bean.BpmnVariable;
import com.hq.bpmn.unify.bean.TicketVariable;
import com.hq.bpmn.unify.dao.BpmnFieldPrivilegeDao;
import com.hq.bpmn.unify.dao.BpmnTablePrivilegeDao;
import com.hq.bpmn.unify.dao.BpmnVariableDao;
import com.hq.bpmn.unify.service.UnifyService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.activiti.engine.HistoryService;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.history.HistoricProcessInstanceQuery;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.history.HistoricTaskInstanceQuery;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.repository.ProcessDefinitionQuery;
import org.activiti.engine.runtime.Execution;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.runtime.ProcessInstanceQuery;
import org.activiti.engine.task.Task;
import org.activiti.engine.task.TaskQuery;
import org.apache.log4j.Logger;

public class UnifyServiceImpl extends ProcessInstanceServiceImpl implements UnifyService{


	public Logger logger = Logger.getLogger(UnifyServiceImpl.class);
	
	
	/**
	 * Variable DAO set through setBpmnVariableDao; queryBpmnVariable reads definition variables
	 * through it.
	 */
	private BpmnVariableDao variableDao;
	
	public void setBpmnVariableDao(BpmnVariableDao variableDao) {
		this.variableDao = variableDao;
	}
	
	
	/**
	 * Table and field privilege DAOs are used only by buildPrivilegeLists, and both must be set
	 * before a privilege query runs.
	 */
	private BpmnTablePrivilegeDao tablePrivilegeDao;
	
	private BpmnFieldPrivilegeDao fieldPrivilegeDao;

	public void setBpmnTablePrivilegeDao(BpmnTablePrivilegeDao tablePrivilegeDao){
		this.tablePrivilegeDao = tablePrivilegeDao;
	}
	
	public void setBpmnFieldPrivilegeDao(BpmnFieldPrivilegeDao fieldPrivilegeDao){
		this.fieldPrivilegeDao = fieldPrivilegeDao;
	}
	
	/**
	 * 表服务
	 */
	private BpmnTableService tableService;
	
	/**
	 * 设置表服务
	 */
	public void setBpmnTableService(BpmnTableService tableService) {
		// The table service may stay unset. buildPrivilegeLists checks it for null and then leaves
		// table and field display names unset.
		this.tableService = tableService;
	}
	
	
	/**
	 * 查询流程的业务参数
	 */
	@Override
	public ProcessResult<List<BpmnVariable>> queryBpmnVariable(BpmnExecutionInfo info) {
		
		ProcessResult<List<BpmnVariable>> result = new ProcessResult<>();
		//查询该类别的流程定义
		RepositoryService repositoryService = super.processEngine.getRepositoryService();
		// This unfiltered list of every definition in the category is used to look for a running
		// instance.
		ProcessDefinitionQuery proDefQuery = repositoryService.createProcessDefinitionQuery().processDefinitionCategory(info.getBpmnType());
		List<ProcessDefinition> processDefinitions = proDefQuery.list();
		//尝试查询工单
		ProcessInstance processInstance = null;
		RuntimeService runtimeService = super.processEngine.getRuntimeService();
		ProcessInstanceQuery procInstQuery = runtimeService.createProcessInstanceQuery().processInstanceBusinessKey(info.getTicketId());
		
		//逐个流程定义查找运行中的实例
		for(ProcessDefinition proDef:processDefinitions){
			// The query keeps its business-key filter and is re-run with each definition id until
			// one returns a running instance.
			procInstQuery = procInstQuery.processDefinitionId(proDef.getId());
			processInstance = procInstQuery.singleResult();
			if(processInstance != null)break;
		}
		
		String proDefId = null;
		if(processInstance != null){
			proDefId = processInstance.getProcessDefinitionId();
		}else{
			// With no running instance, the definition is taken from history when possible.
			// Otherwise the category query narrowed by ActivitiHelper's rules is used.
			if(processDefinitions.size()>0){
				HistoryService historyService = super.processEngine.getHistoryService();
				HistoricProcessInstanceQuery query = historyService.createHistoricProcessInstanceQuery().processInstanceBusinessKey(info.getTicketId());
				//追加自定义规则:获取流程定义
				proDefQuery = new ActivitiHelper().filterProcessDefinitionQuery(info.getBpmnType(), proDefQuery, templateDefDao);
				if(query.count()!=0){
					List<HistoricProcessInstance> processInstances = query.list();
					//忽略失效流程
					ProcessDefinition effProDef = null;
					// Because the break leaves only the inner loop, the last historic instance
					// whose definition belongs to the category decides effProDef.
					for(HistoricProcessInstance his:processInstances){
						for(ProcessDefinition proDef:processDefinitions){
							if(his.getProcessDefinitionId().equals(proDef.getId())){
								effProDef = proDef;
								break;
							}
						}
					}
					if(effProDef != null){
						//找到流程定义
						proDefId = effProDef.getId();
					}else{
						//按规则过滤后的流程定义
						proDefId = proDefQuery.singleResult().getId();
					}
				}else{
					proDefId = proDefQuery.singleResult().getId();
				}
			}
		}
		// When the category has no definitions, proDefId stays null and the result is returned
		// without result or success being set.
		if(proDefId != null){
			List<BpmnVariable> variables = variableDao.selectVariableByProDefId(proDefId);
			result.setResult(variables);
			result.setMessage(JsonUtil.decodeString("\u67e6\u8be4\u6213\u529d"));
			result.setSuccess(true);
		}
		return result;
	}
	
	
	/**
	 * 查询流程的业务数据：页面进入流程时使用
	 */
	@Override
	public void queryBpmnParam(String params,Map<String,Object> variables) {
		// A null or empty string leaves the variables map untouched.
		if(params != null){
			if(params.length() > 0){
				JSONArray json = JSONArray.fromObject(params);
		        // json-lib converts each array element into a TicketVariable bean.
		        List<TicketVariable> paramList = Arrays.asList((TicketVariable[]) JSONArray.toArray(json, TicketVariable.class));  
		        //业务参数：流程变量
		        for(TicketVariable var:paramList){
		        	// Later entries with the same name replace earlier ones in the caller's map.
		        	variables.put(var.getName(), var.getValue());
		        }
			}
		}
	}
	
	/**
	 * 节点执行前：注入变量
	 */
	@Override
	public void preprocessTask(String taskId, String params, TaskService taskService) {
		if(params != null){
			if(params.length()>0){
				JSONArray json = JSONArray.fromObject(params);  
		        List<TicketVariable> paramList = Arrays.asList((TicketVariable[]) JSONArray.toArray(json, TicketVariable.class));  
		        Map<String,Object> variables = new HashMap<>();
		        //业务参数：节点变量
		        for(TicketVariable var:paramList){
		        	variables.put(var.getName(), var.getValue());
		        }
		        // All parsed values are handed to the given TaskService for this task id in a
		        // single setVariables call.
		        taskService.setVariables(taskId, variables);
			}
		}
	}

	
	/**
	 * 查询用户权限：登陆查看时使用
	 */
	@Override
	public ProcessResult<BpmnTaskPrivilege> queryPriByUserIdAndBpmnTypeAndTicketId(String userId,String bpmnType,String ticketId) {
		
		ProcessResult<BpmnTaskPrivilege> result = new ProcessResult<>();
		
		//查询该类别的流程定义
		RepositoryService repositoryService = super.processEngine.getRepositoryService();
		RuntimeService runtimeService = super.processEngine.getRuntimeService();
		ProcessDefinitionQuery proDefQuery = repositoryService.createProcessDefinitionQuery().processDefinitionCategory(bpmnType);
		List<ProcessDefinition> pdefs = proDefQuery.list();
		//尝试进行流程定位
		ProcessInstance processInstance = null;
		ProcessInstanceQuery procInstQuery = runtimeService.createProcessInstanceQuery().processInstanceBusinessKey(ticketId);
		
		//逐个流程定义查找运行中的实例
		for(ProcessDefinition proDef:pdefs){
			// The instance is located the same way as in queryBpmnVariable, but history is not
			// consulted here.
			procInstQuery = procInstQuery.processDefinitionId(proDef.getId());
			processInstance = procInstQuery.singleResult();
			if(processInstance != null)break;
		}
		// A ticket with no running instance is not treated as a failure. The result is successful
		// with a null privilege and a message.
		if(processInstance == null){
			//未找到运行中的流程实例
			result.setResult(null);
			result.setMessage(JsonUtil.decodeString("\u683a\u6370\u5de8\u5357\u53f4\u67e1\u8be5\u4e0b\u5239\u5bf1\u5e9f\u7690\u6d4e\u7a07\u5b91\u4f85\uff1d\u67f5\u8bf1\u4e1f\u5225\u6757\u9647\u4ff7\u6078\uff19"));
			result.setSuccess(true);
			return result;
		}
		
		String proDefId = processInstance.getProcessDefinitionId();
		String insId = processInstance.getProcessInstanceId();
		//当前活动节点
		List<String> taskDefKeys = new ArrayList<>();
		
		//当前任务节点
		TaskService taskService = super.processEngine.getTaskService();
		// The definition keys of all active tasks of the instance are the nodes whose privileges
		// are looked up.
		List<Task> tasks = taskService.createTaskQuery().processInstanceId(insId).list();
		for(Task task:tasks){
			taskDefKeys.add(task.getTaskDefinitionKey());
		}
		//所有分支
		List<Execution> executions = super.processEngine.getRuntimeService().createExecutionQuery().processInstanceId(insId).list();
		for(Execution execution:executions){
			//当子分支时
			if(execution.getParentId() != null){
				//分支所在节点
				taskDefKeys.add(execution.getActivityId());
			}
		}
		BpmnTaskPrivilege privilege = new BpmnTaskPrivilege();
		
		HistoryService historyService = super.processEngine.getHistoryService();
		HistoricProcessInstanceQuery hisProInsQuery =  historyService.createHistoricProcessInstanceQuery().processInstanceId(processInstance.getProcessInstanceId());
    	hisProInsQuery = hisProInsQuery.orderByProcessInstanceStartTime().desc();
    	List<HistoricProcessInstance> hpis = hisProInsQuery.list();
    	// The history query is filtered by this instance's id, so get(0) is its historic record
    	// and its start user marks the starter role.
    	if(userId.equals(hpis.get(0).getStartUserId())){
    		privilege = buildPrivilegeLists(privilege,taskDefKeys,proDefId,JsonUtil.decodeString("tvdrqau"),bpmnType);
    		if(privilege.getStarterList().size() > 0){
    			privilege.setStarter(true);
    		}
    	}
    	
        HistoricTaskInstanceQuery taskQuery = historyService.createHistoricTaskInstanceQuery().processDefinitionId(proDefId)
                .processInstanceId(insId)
                .orderByHistoricTaskInstanceStartTime().desc();
        List<HistoricTaskInstance> list = taskQuery.list();
        
        // Historic tasks are ordered newest first, so get(1) is the task started before the latest
        // one. For example, if the user completed task A and task B is now open, the list is [B,
        // A] and A's assignee is compared.
        if( list != null && list.size()>1 && userId.equals(list.get(1).getAssignee())){
        	privilege = buildPrivilegeLists(privilege,taskDefKeys,proDefId,JsonUtil.decodeString("tuaonrsc{"),bpmnType);
    		if(privilege.getSubmitterList().size() > 0){
    			privilege.setSubmitter(true);
    		}
        }
    	
		boolean candidater = false;
		TaskQuery tq = taskService.createTaskQuery().processInstanceId(processInstance.getProcessInstanceId());
		// The user counts as a handler if any open task has no identity links, is assigned to the
		// user, or is unassigned with the user as a candidate.
		if(tq.count() > 0){
			List<Task> taskList = tq.list();
			for(Task t:taskList){
				if(taskService.getIdentityLinksForTask(t.getId()).size() ==0){
					candidater = true;
				}else{
					if(t.getAssignee() != null){
						if(userId.equals(t.getAssignee())){
							candidater = true;
						}
					}else{
						TaskQuery query = taskService.createTaskQuery().taskId(t.getId()).taskCandidateUser(userId);
						if(query.count() > 0){
							candidater = true;
						}
					}
				}
			}
		}
		
		//处理人权限
		if(candidater){
			// Each role is flagged only when its privilege list turned out non-empty.
			privilege = buildPrivilegeLists(privilege,taskDefKeys,proDefId,JsonUtil.decodeString("damhnbhtn|"),bpmnType);
    		if(privilege.getCandidaterList().size() > 0){
    			privilege.setCandidater(true);
    		}
		}
		
		result.setResult(privilege);
		result.setMessage(JsonUtil.decodeString("\u67e6\u8be4\u6742\u9654\u4fe6\u606b\u6217\u5299\uff0a"));
		result.setSuccess(true);
		
		return result;
	}
	
	
	/**
	 * 构造摸个用户权限链表
	 */
	private final BpmnTaskPrivilege buildPrivilegeLists(BpmnTaskPrivilege privilege,List<String> taskDefKeys,String proDefId,String type,String bpmnType){
		
		// Table privileges accumulate across all node keys, so each role's list ends up holding
		// the privileges of every current node.
		List<BpmnTablePrivilege> tablePrivileges = new ArrayList<>();
		
		for(String taskKey:taskDefKeys){
			
			// The search map is rebuilt for each node key, so the table id added for field lookups
			// never reaches the next node's table query.
			Map<String,String> searchMap = new LinkedHashMap<String,String>();
			searchMap.put(JsonUtil.decodeString("qtnHbdPd"), proDefId);
			searchMap.put(JsonUtil.decodeString("uariAaaMnq"), taskKey);
			searchMap.put(JsonUtil.decodeString("sumXnidFyeeZdbl"), type);
			//查表
			List<BpmnTableSecu> secus = tablePrivilegeDao.selectTablePrivilege(searchMap);
			//构造
			for(BpmnTableSecu secu:secus){
				BpmnTablePrivilege tablePrivilege = new BpmnTablePrivilege();
				
				tablePrivilege.setId(secu.getId());
				
				tablePrivilege.setTableId(secu.getTableId());
				
				if(tableService != null){
					// A display name is stored only when the table service resolves one for the
					// table's database name.
					if(tableService.getTableNameByDbName(secu.getTableDBName(), null) != null){
						tablePrivilege.setTableName(tableService.getTableNameByDbName(secu.getTableDBName(), null));
					}
				}
				
				tablePrivilege.setTableDBName(secu.getTableDBName());
				tablePrivilege.setCanNotAdd(secu.getCanNotAdd());
				tablePrivilege.setCanNotDelete(secu.getCanNotDelete());
				tablePrivilege.setCanNotModify(secu.getCanNotModify());
				tablePrivilege.setCanNotVisible(secu.getCanNotVisble());
				//字段权限
				searchMap.put(JsonUtil.decodeString("uaapbMc"), secu.getTableId());
				//字段
				List<BpmnFieldSecu> fSecus = fieldPrivilegeDao.selectFieldPrivilege(searchMap);
				// The field query reuses the node's search map plus the current table id, which
				// each later table overwrites.
				List<BpmnFieldPrivilege> bpmnFieldPrivilegeList = new ArrayList<>();
				for(BpmnFieldSecu fSecu:fSecus){
					
					BpmnFieldPrivilege bpmnFieldPrivilege = new BpmnFieldPrivilege();
					
					bpmnFieldPrivilege.setId(fSecu.getId());
					
					bpmnFieldPrivilege.setFieldId(fSecu.getFieldId());
					
					if(tableService != null){
						if(tableService.getFieldNameByDbName(fSecu.getFieldDBName(), secu.getTableId()) != null){
							bpmnFieldPrivilege.setFieldName(tableService.getFieldNameByDbName(fSecu.getFieldDBName(), secu.getTableId()));
						}
					}
					
					bpmnFieldPrivilege.setFieldDBName(fSecu.getFieldDBName());
					
					bpmnFieldPrivilege.setCanNotModify(fSecu.getCanNotModify());
					
					bpmnFieldPrivilege.setCanNotVisble(fSecu.getCanNotVisble());
					
					bpmnFieldPrivilege.setMustFillIn(fSecu.getMustFillIn());
					
					bpmnFieldPrivilegeList.add(bpmnFieldPrivilege);
				}
				
				tablePrivilege.setBpmnFieldPrivilegeList(bpmnFieldPrivilegeList);
				
				tablePrivileges.add(tablePrivilege);
			}
			
			// The type selects which list of the privilege receives the accumulated tables. For
			// the starter type, taskDefKey and proDefId are reset on every node, so the last node
			// key stays.
			if(type.equals(JsonUtil.decodeString("tvdrqau"))){
				//更新节点
				privilege.setTaskDefKey(taskKey);
				privilege.setProDefId(proDefId);
				privilege.setStarterList(tablePrivileges);
			}else if(type.equals(JsonUtil.decodeString("damhnbhtn|"))){
				privilege.setCandidaterList(tablePrivileges);
			}else if(type.equals(JsonUtil.decodeString("tuaonrsc{"))){
				privilege.setSubmitterList(tablePrivileges);
			}
			
		}
		
		// The same privilege object passed in is returned, so the caller's earlier role lists are
		// kept.
		return privilege;
	}


}
