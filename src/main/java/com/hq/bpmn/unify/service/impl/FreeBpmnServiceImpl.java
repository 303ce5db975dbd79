/*
 * Drives Activiti process instances that are found by a process-definition category plus a
 * business key (the ticket id). It can jump active tasks to another activity, list task nodes,
 * stop or delete instances, change task candidates, batch-revoke or batch-return tasks, and run a
 * one-step completion that keeps completing tasks along each activity's default flow. Most entry
 * points first resolve the instance by going through the category's definitions and querying
 * running instances narrowed to each one, then taking the first hit. Jumps run a JumpTaskCmd
 * through the task service's command executor; a flag variable is set before the jump and removed
 * from the resulting task afterward. The engine, the DAOs and UnifyService are injected through
 * setters and must be set before any method runs, because every operation dereferences them.
 */
package com.hq.bpmn.unify.service.impl;

import com.hq.bpmn.common.bean.PRM;
import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.common.command.JumpTaskCmd;
import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.exception.BpmnException;
import com.hq.bpmn.processinstance.bean.BpmnBatchCompleteResult;
import com.hq.bpmn.processinstance.bean.BpmnExecutionInfo;
import com.hq.bpmn.processinstance.bean.BpmnPath;
import com.hq.bpmn.processinstance.bean.BpmnProcess;
import com.hq.bpmn.processinstance.dao.BpmnInfomationDeskServiceDao;
import com.hq.bpmn.templatedef.dao.BpmnActIdentityLinkEntityDao;
import com.hq.bpmn.unify.service.FreeBpmnService;
import com.hq.bpmn.unify.service.UnifyService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.activiti.engine.HistoryService;
import org.activiti.engine.IdentityService;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.identity.User;
import org.activiti.engine.impl.RepositoryServiceImpl;
import org.activiti.engine.impl.TaskServiceImpl;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.pvm.PvmTransition;
import org.activiti.engine.impl.pvm.ReadOnlyProcessDefinition;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.runtime.ProcessInstanceQuery;
import org.activiti.engine.task.IdentityLink;
import org.activiti.engine.task.Task;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class FreeBpmnServiceImpl implements FreeBpmnService
{
    /**
     * Public logger instance; none of the methods shown write to it.
     */
    public Logger log = Logger.getLogger(FreeBpmnServiceImpl.class);
	
    /**
     * Source of every Activiti service used here (runtime, task, repository, history, identity);
     * nearly every method calls it, so it must be injected first.
     */
    private ProcessEngine processEngine;
	
	/**
	 * Supplies the revokable and returnable rows that drive the two batch operations.
	 */
	private BpmnInfomationDeskServiceDao bpmnInfomationDeskServiceDao;
	
	/**
	 * Parses caller-supplied variable strings into maps, runs the pre-jump action for revokes, and
	 * looks up configured one-step processes.
	 */
	private UnifyService unifyService;
	
	/**
	 * Used only when candidate changes are made with override, to delete a task's existing
	 * identity links.
	 */
	private BpmnActIdentityLinkEntityDao bpmnActIdentityLinkEntityDao;
	
    
    public void setBpmnActIdentityLinkEntityDao(BpmnActIdentityLinkEntityDao bpmnActIdentityLinkEntityDao)
    {
        this.bpmnActIdentityLinkEntityDao = bpmnActIdentityLinkEntityDao;
    }

    public void setProcessEngine(ProcessEngine processEngine)
    {
        this.processEngine = processEngine;
    }
	
	public void setBpmnInfomationDeskServiceDao(BpmnInfomationDeskServiceDao bpmnInfomationDeskServiceDao)
	{
		this.bpmnInfomationDeskServiceDao = bpmnInfomationDeskServiceDao;
	}
	
    public void setUnifyService(UnifyService unifyService)
    {
        this.unifyService = unifyService;
    }

    /**
     * Resolves the instance and its deployed definition, then moves every active task to info's
     * destination activity. Each task is assigned to info's user and carries isRevoke=true plus
     * the parsed variables while it jumps. If no instance is found, the method returns failure
     * without touching any task.
     */
    @Override
	public ProcessResult<String> changeBpmnToDesinationTask(BpmnExecutionInfo info)
	{
		ProcessResult<String> result = new ProcessResult<String>();
		List<Object> objs = this.findProcessInstanceAndDefinition(info);
		if (objs.size() == 2)
		{
			ProcessDefinitionEntity processDefinition = (ProcessDefinitionEntity) objs.get(0);
			ProcessInstance ins = (ProcessInstance) objs.get(1);
			TaskService taskService = this.processEngine.getTaskService();
			// Looked up once before the loop; every task in the instance jumps to this same
			// activity.
			ActivityImpl destActivity = processDefinition.findActivity(info.getDestinationKey());
			List<Task> taskList = taskService.createTaskQuery().processInstanceId(ins.getId()).list();
			Map<String, Object> variables = new HashMap<String, Object>();
			variables.put("isRevoke", true);
			// Parsed variables are added after isRevoke, so a parsed entry with the same key
			// overrides the flag.
			unifyService.queryBpmnParam(info.getVariable(), variables);
			for (Task task : taskList)
			{
				taskService.setVariables(task.getId(), variables);
				taskService.setAssignee(task.getId(), info.getUserId());
				TaskServiceImpl taskServiceImpl = (TaskServiceImpl) this.processEngine.getTaskService();
				for (Map.Entry<String, Object> param : variables.entrySet())
				{
					taskService.setVariable(task.getId(), param.getKey(), param.getValue());
				}
				// The task's own activity is passed along with the destination, so the command
				// knows which activity is being left.
				ActivityImpl activityImpl = processDefinition.findActivity(task.getTaskDefinitionKey());
				taskServiceImpl.getCommandExecutor().execute(new JumpTaskCmd(task.getExecutionId(), destActivity, variables, activityImpl));
				// Finds the task the jump created at the destination so the temporary isRevoke
				// flag can be taken off it; if the destination is not a user task, nothing is
				// found and no removal happens.
				Task nextTask = taskService.createTaskQuery().processInstanceId(task.getProcessInstanceId()).taskDefinitionKey(destActivity.getId()).singleResult();
				if (null != nextTask)
				{
					taskService.removeVariable(nextTask.getId(), "isRevoke");
				}
			}
			result.setSuccess(true);
			result.setMessage(PRM.PROCESS_INST_COMPLETE_SUCCESS);
		}
		else
		{
			result.setSuccess(false);
			result.setMessage(PRM.PROCESS_INST_CHANGE_TO_DESINATION_FALSE);
			result.setCode(PRM.PROCESS_INST_CHANGE_TO_DESINATION_FALSE_CODE);
		}
		return result;
	}

	/**
	 * Returns an empty list or exactly [deployed ProcessDefinitionEntity, ProcessInstance], and
	 * callers check size()==2 to tell the two apart. The same query, already filtered by business
	 * key, is narrowed to each definition of the category in turn. A definition counts only when
	 * exactly one instance matches (a count of 0 or 2 skips it), and the loop stops at the first
	 * match.
	 */
	private final List<Object> findProcessInstanceAndDefinition(BpmnExecutionInfo info)
    {
        List<Object> result = new ArrayList<Object>();
        RuntimeService runTimeService = this.processEngine.getRuntimeService();
        ProcessInstanceQuery processInstanceQuery = runTimeService.createProcessInstanceQuery();
        processInstanceQuery = processInstanceQuery.processInstanceBusinessKey(info.getTicketId());
        RepositoryService repositoryService = this.processEngine.getRepositoryService();
        List<ProcessDefinition> definitions = repositoryService.createProcessDefinitionQuery().processDefinitionCategory(info.getBpmnType()).list();
        for (ProcessDefinition def : definitions)
        {
            processInstanceQuery.processDefinitionId(def.getId());
            long rowSize = processInstanceQuery.count();
            if (rowSize != 1)
            {
                continue;
            }
            // The repository service is cast to its implementation to get the deployed entity,
            // which exposes findActivity and getActivities for the callers.
            ProcessDefinitionEntity definition = (ProcessDefinitionEntity) ((RepositoryServiceImpl) repositoryService).getDeployedProcessDefinition(def.getId());
            ProcessInstance ins = processInstanceQuery.singleResult();
            result.add(definition);
            result.add(ins);
            break;
        }
        return result;
    }

	/**
	 * Lists the task nodes of the definition behind the ticket's running instance, in definition
	 * order; the result list is filled by collectTaskNodes.
	 */
	@Override
	public ProcessResult<List<BpmnPath>> queryBpmnTaskNodes(BpmnExecutionInfo info)
	{
		ProcessResult<List<BpmnPath>> result = new ProcessResult<List<BpmnPath>>();
		List<Object> objs = this.findProcessInstanceAndDefinition(info);
		if (objs.size() == 2)
		{
			List<BpmnPath> destinKeys = new ArrayList<BpmnPath>();
			this.collectTaskNodes(((ProcessDefinitionEntity) objs.get(0)).getActivities(), destinKeys);
			result.setResult(destinKeys);
			result.setSuccess(true);
		}
		else
		{
			// On failure, the message is the decoded constant and no result list is set.
			result.setMessage(JsonUtil.decodeString(""));
			result.setSuccess(false);
		}
		return result;
	}

	/**
	 * Depth-first walk that appends to destinKeys in definition order. An activity whose type
	 * property equals the first decoded constant becomes a BpmnPath with its name, its
	 * documentation (via ObjectUtils.toString) and its id. An activity matching the second decoded
	 * constant is not added itself; its child activities are searched recursively instead.
	 */
	private final void collectTaskNodes(List<ActivityImpl> activityImpls, List<BpmnPath> destinKeys)
	{
		for (ActivityImpl activityImpl : activityImpls)
		{
			if (JsonUtil.decodeString("vshrQevm").equals(activityImpl.getProperties().get(JsonUtil.decodeString("uysg"))))
			{
				BpmnPath path = new BpmnPath();
				path.setTaskName((String) activityImpl.getProperties().get(JsonUtil.decodeString("oapg")));
				path.setDescription(ObjectUtils.toString(activityImpl.getProperties().get("documentation")));
				path.setTaskKey(activityImpl.getId());
				destinKeys.add(path);
			}
			else
				// 嵌套的活动递归收集
				if (JsonUtil.decodeString("tuaTwkfc|{").equals(activityImpl.getProperty(JsonUtil.decodeString("uysg"))))
			{
				this.collectTaskNodes(activityImpl.getActivities(), destinKeys);
			}
		}
	}

	/**
	 * Has two modes, chosen by comparing the ticket id with a decoded constant. In the first mode
	 * it deletes every running instance of the category that has no business key. In the second it
	 * stops the single instance that has the ticket as its business key and reports failure when
	 * no such instance exists.
	 */
	@Override
	public ProcessResult<String> stopBpmnProcess(BpmnExecutionInfo info)
	{
		ProcessResult<String> result = new ProcessResult<String>();
		RuntimeService runTimeService = this.processEngine.getRuntimeService();
		ProcessInstanceQuery processInstanceQuery = runTimeService.createProcessInstanceQuery();
		RepositoryService repositoryService = this.processEngine.getRepositoryService();
		List<ProcessDefinition> definitions = repositoryService.createProcessDefinitionQuery().processDefinitionCategory(info.getBpmnType()).list();
		if (JsonUtil.decodeString("").equals(info.getTicketId()))
		{
			for (ProcessDefinition def : definitions)
			{
				// The one query object is narrowed to each definition in turn; here it carries no
				// business-key filter, so every instance of the definition is listed.
				List<ProcessInstance> ins = processInstanceQuery.processDefinitionId(def.getId()).list();
				for (ProcessInstance processIns : ins)
				{
					// Only instances started without a business key are removed; ticket-bound
					// instances of the same category are kept.
					if (processIns.getBusinessKey() == null)
					{
						runTimeService.deleteProcessInstance(processIns.getProcessInstanceId(), "stop");
					}
				}
			}
		}
		else
		{
			processInstanceQuery = processInstanceQuery.processInstanceBusinessKey(info.getTicketId());
			ProcessInstance ins = null;
			Map<String, Object> variables = new HashMap<String, Object>();
			// Variables are parsed once and then written onto the execution of every active task,
			// not onto the instance alone.
			unifyService.queryBpmnParam(info.getVariable(), variables);
			for (ProcessDefinition def : definitions)
			{
				ins = processInstanceQuery.processDefinitionId(def.getId()).singleResult();
				if (ins != null)
				{
					List<Task> taskList = this.processEngine.getTaskService().createTaskQuery().processInstanceId(ins.getId()).list();
					for (Task task : taskList)
					{
						for (Map.Entry<String, Object> param : variables.entrySet())
						{
							runTimeService.setVariable(task.getExecutionId(), param.getKey(), param.getValue());
						}
						// isStop=true is set on each task's execution before the deletion, so it
						// is present when the instance is removed with reason "stop".
						runTimeService.setVariable(task.getExecutionId(), "isStop", true);
					}
					runTimeService.deleteProcessInstance(ins.getProcessInstanceId(), "stop");
					// Stops at the first definition that has the instance, so ins stays non-null
					// and the success path below is taken.
					break;
				}
			}
			// Also reached when the category has no definitions, since ins keeps its initial null.
			if (ins == null)
			{
				result.setSuccess(false);
				result.setMessage(PRM.PROCESS_INST_CANNOT_FIND_STOP_FALSE);
				result.setCode(PRM.PROCESS_INST_CANNOT_FIND_STOP_FALSE_CODE);
				return result;
			}
		}
		result.setSuccess(true);
		return result;
	}

	/**
	 * Removes the ticket's running instance with reason "delete" and then its history, so neither
	 * runtime nor history data for it remains. Fails when no definition of the category has a
	 * matching instance.
	 */
	@Override
	public ProcessResult<String> deleteBpmnProcess(BpmnExecutionInfo info)
	{
		ProcessResult<String> result = new ProcessResult<String>();
		RuntimeService runTimeService = this.processEngine.getRuntimeService();
		HistoryService historyService = this.processEngine.getHistoryService();
		ProcessInstanceQuery processInstanceQuery = runTimeService.createProcessInstanceQuery();
		processInstanceQuery = processInstanceQuery.processInstanceBusinessKey(info.getTicketId());
		RepositoryService repositoryService = this.processEngine.getRepositoryService();
		List<ProcessDefinition> definitions = repositoryService.createProcessDefinitionQuery().processDefinitionCategory(info.getBpmnType()).list();
		ProcessInstance ins = null;
		for (ProcessDefinition def : definitions)
		{
			ins = processInstanceQuery.processDefinitionId(def.getId()).singleResult();
			if (ins != null)
			{
				// The runtime instance is deleted before its historic record.
				runTimeService.deleteProcessInstance(ins.getProcessInstanceId(), "delete");
				historyService.deleteHistoricProcessInstance(ins.getProcessInstanceId());
				break;
			}
		}
		if (ins == null)
		{
			result.setSuccess(false);
			result.setMessage(PRM.PROCESS_INST_CANNOT_FIND_DELETE_FALSE);
			result.setCode(PRM.PROCESS_INST_CANNOT_FIND_DELETE_FALSE_CODE);
			return result;
		}
		result.setSuccess(true);
		return result;
	}

	/**
	 * Validates the parameters, then splits ticketsId on commas and asks the DAO which of those
	 * tickets the user may revoke. Each returned row's task is jumped to the row's currentKey
	 * activity and recorded as a success. Any input id left without a row is reported as not
	 * revokable. The overall result is success whenever validation passed, even if every ticket
	 * failed.
	 */
	@Override
	public ProcessResult<List<BpmnBatchCompleteResult>> batchRevokeBpmnTask(
			String userId, String spCode, String ticketsId, String param) {
		ProcessResult<List<BpmnBatchCompleteResult>> result = this.validateBatchParams(userId, spCode, ticketsId);
		if (!result.isSuccess())
		{
			return result;
		}
		
		//返回对象
		List<BpmnBatchCompleteResult> batchResults = new ArrayList<BpmnBatchCompleteResult>();
		//传进来的ticketid
		String[] ids = ticketsId.split(",");
		// Working copy of the requested ids; matched ids are removed from it so the leftovers can
		// be reported. ArrayList.remove drops only the first occurrence, so for input "a,b,a" with
		// a row only for a, the leftovers are [b, a] and both are reported as not revokable.
		List<String> ticketsIdList = new ArrayList<String>();
		for (String id: ids) {
            ticketsIdList.add(id);
        }
		//查询可撤回的信息
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("bpmnType", spCode);
		// The raw id array is handed to the DAO, not the list.
		paramMap.put("ticketIds", ids);
		paramMap.put("userId", userId);
		List<Map<String, Object>> bpmns = 
			bpmnInfomationDeskServiceDao.selectRevokeInfo(paramMap);
		if (bpmns.isEmpty() == false)
		{
			RepositoryService repositoryService = 
				this.processEngine.getRepositoryService();
			for (Map<String, Object> bpmn: bpmns) {
				String ticketId = (String)bpmn.get("ticketId");
				String currentKey = (String)bpmn.get("currentKey");
				String taskId = (String)bpmn.get("taskId");
				String processDefId = (String)bpmn.get("processDefinitionId");
				// Uses the definition id from the row, so each ticket may belong to a different
				// definition version.
				ReadOnlyProcessDefinition processDefinition = 
					(ReadOnlyProcessDefinition)repositoryService.getProcessDefinition(processDefId);
				
				ActivityImpl destActivity = (ActivityImpl) processDefinition.findActivity(currentKey);
				TaskService taskService = this.processEngine.getTaskService();
				Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
				
				Map<String, Object> variables = new HashMap<String, Object>();
				// Parsed variables go in first and isRevoke is set afterward, so here the flag
				// always wins over a parsed entry with the same key (the reverse of
				// changeBpmnToDesinationTask).
				unifyService.queryBpmnParam(param, variables);
				variables.put("isRevoke", true);
                // The pre-action receives the variable map before it is written to the task, so
                // anything it adds is stored and passed to the jump.
                this.unifyService.executionPreAction(variables, taskService, userId, processDefId, taskId);
				taskService.setVariables(task.getId(), variables);
				taskService.setAssignee(task.getId(), userId);
				TaskServiceImpl taskServiceImpl = (TaskServiceImpl) this.processEngine.getTaskService();
				ActivityImpl activityImpl = (ActivityImpl) processDefinition.findActivity(task.getTaskDefinitionKey());
				taskServiceImpl.getCommandExecutor().execute(new JumpTaskCmd(task.getExecutionId(), destActivity, variables, activityImpl));
				// The task at currentKey after the jump gets its isRevoke flag removed and its
				// key, name and description copied into the result.
				Task nextTask = taskService.createTaskQuery().processInstanceId(task.getProcessInstanceId()).taskDefinitionKey(currentKey).singleResult();
				
				BpmnBatchCompleteResult batchResult = new BpmnBatchCompleteResult();
				if (nextTask != null) {
					taskService.removeVariable(nextTask.getId(),"isRevoke");
					batchResult.setTicketId(ticketId);
					batchResult.setSuccess(true);
					batchResult.setTaskKey(nextTask.getTaskDefinitionKey());
					batchResult.setTaskName(nextTask.getName());
					batchResult.setDescription(nextTask.getDescription());
				} else {
					batchResult.setTicketId(ticketId);
					batchResult.setSuccess(true);
					batchResult.setTaskKey(null);
					batchResult.setTaskName(null);
					batchResult.setDescription(null);
				}
				// A ticket that appears in several rows produces one result per row.
				batchResults.add(batchResult);
				//增加到成功列表中后，从传进来的ticketid列表中，删掉已处理的ticketid
				ticketsIdList.remove(ticketId);
			}
		}
		//如果ticketid列表中还有id，说明无权限或者不存在
		if (ticketsIdList.size() > 0) {
			// Only unmatched ids reach here; ids that are null or equal the decoded constant are
			// skipped, while batchReturnBpmnTask reports every leftover.
			for (String ticketId: ticketsIdList) {
				if (null == ticketId
                    || JsonUtil.decodeString("").equals(ticketId)) {
                    continue;
                }
				BpmnBatchCompleteResult batchResult = new BpmnBatchCompleteResult();
				batchResult.setTicketId(ticketId);
				batchResult.setSuccess(false);
				batchResult.setCode(PRM.PROCESS_INST_WITH_NONE_REVOKEABLE_CODE);
				batchResult.setMessage(PRM.PROCESS_INST_WITH_NONE_REVOKEABLE);
				batchResults.add(batchResult);
			}
		}
		result.setResult(batchResults);
		result.setSuccess(true);
		return result;
	}

	/**
	 * Same flow as batchRevokeBpmnTask but driven by selectReturnInfo. Each task jumps to the
	 * row's previousKey with an isReturn flag, and no pre-action is run. Unmatched ids are
	 * reported as not returnable.
	 */
	@Override
	public ProcessResult<List<BpmnBatchCompleteResult>> batchReturnBpmnTask(
			String userId, String spCode, String ticketsId, String param) {
		ProcessResult<List<BpmnBatchCompleteResult>> result = this.validateBatchParams(userId, spCode, ticketsId);
		if (!result.isSuccess())
		{
			return result;
		}
		
		//返回对象
		List<BpmnBatchCompleteResult> batchResults = new ArrayList<BpmnBatchCompleteResult>();
		//传进来的ticketid
		String[] ids = ticketsId.split(",");
		List<String> ticketsIdList = new ArrayList<String>();
		for (String id: ids) {
            ticketsIdList.add(id);
        }
		//查询可退回的信息
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("bpmnType", spCode);
		paramMap.put("ticketIds", ids);
		paramMap.put("userId", userId);
		List<Map<String, Object>> bpmns = 
			bpmnInfomationDeskServiceDao.selectReturnInfo(paramMap);
		if (bpmns.isEmpty() == false) {
			RepositoryService repositoryService = 
				this.processEngine.getRepositoryService();
			for (Map<String, Object> bpmn: bpmns) {
				String ticketId = (String)bpmn.get("ticketId");
				String previousKey = (String)bpmn.get("previousKey");
				String taskId = (String)bpmn.get("taskId");
				
				ReadOnlyProcessDefinition processDefinition = 
					(ReadOnlyProcessDefinition)repositoryService.getProcessDefinition((String)bpmn.get("processDefinitionId"));
				// The destination is the row's previous activity, looked up in the definition
				// named by the row.
				ActivityImpl destActivity = (ActivityImpl) processDefinition.findActivity(previousKey);
				TaskService taskService = this.processEngine.getTaskService();
				Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
				
				Map<String, Object> variables = new HashMap<String, Object>();
				unifyService.queryBpmnParam(param, variables);
				// Set after the parsed variables, so isReturn=true cannot be overridden by them.
				variables.put("isReturn", true);
				taskService.setVariables(task.getId(), variables);
				taskService.setAssignee(task.getId(), userId);
				TaskServiceImpl taskServiceImpl = (TaskServiceImpl) this.processEngine.getTaskService();
				ActivityImpl activityImpl = (ActivityImpl) processDefinition.findActivity(task.getTaskDefinitionKey());
				taskServiceImpl.getCommandExecutor().execute(new JumpTaskCmd(task.getExecutionId(), destActivity, variables, activityImpl));
				// The task created at previousKey has isReturn removed; if none exists, the ticket
				// is still marked successful with null task fields.
				Task nextTask = taskService.createTaskQuery().processInstanceId(task.getProcessInstanceId()).taskDefinitionKey(previousKey).singleResult();
				
				BpmnBatchCompleteResult batchResult = new BpmnBatchCompleteResult();
				if (nextTask != null) {
					taskService.removeVariable(nextTask.getId(),"isReturn");
					batchResult.setTicketId(ticketId);
					batchResult.setSuccess(true);
					batchResult.setTaskKey(nextTask.getTaskDefinitionKey());
					batchResult.setTaskName(nextTask.getName());
					batchResult.setDescription(nextTask.getDescription());
				} else {
					batchResult.setTicketId(ticketId);
					batchResult.setSuccess(true);
					batchResult.setTaskKey(null);
					batchResult.setTaskName(null);
					batchResult.setDescription(null);
				}
				batchResults.add(batchResult);
				//增加到成功列表中后，从传进来的ticketid列表中，删掉已处理的ticketid
				ticketsIdList.remove(ticketId);
			}
		}
		//如果ticketid列表中还有id，说明无权限或者不存在
		if (ticketsIdList.size() > 0) {
			// Unlike the revoke variant, every leftover id is reported here, including ones the
			// split produced between adjacent commas.
			for (String ticketId: ticketsIdList) {
				BpmnBatchCompleteResult batchResult = new BpmnBatchCompleteResult();
				batchResult.setTicketId(ticketId);
				batchResult.setSuccess(false);
				batchResult.setCode(PRM.PROCESS_INST_WITH_NONE_RETURNABLE_CODE);
				batchResult.setMessage(PRM.PROCESS_INST_WITH_NONE_RETURNABLE);
				batchResults.add(batchResult);
			}
		}
		result.setResult(batchResults);
		result.setSuccess(true);
		return result;
	}

	/**
	 * Starts a new instance of the given definition with the ticket as business key. Success
	 * depends only on whether the engine returned an instance.
	 */
	public ProcessResult<String> startOneStepCompleteProcess(BpmnExecutionInfo info,String processDefinitionId)
	{
		ProcessResult<String> result = new ProcessResult<String>();
		RuntimeService runTimeService = this.processEngine.getRuntimeService();
		// Built through this class's queryBpmnParam, whose body is empty, so the process always
		// starts with an empty variable map.
		Map<String, Object> paramMap = this.buildProcessVariables(info);
		IdentityService identityService = this.processEngine.getIdentityService();
		// Sets the authenticated user before the start, so the engine attributes the new instance
		// to info's user.
		identityService.setAuthenticatedUserId(info.getUserId());
		ProcessInstance ins = runTimeService.startProcessInstanceById(processDefinitionId,info.getTicketId(), paramMap);
		if (ins != null)
		{
			result.setMessage(PRM.PROCESS_INST_START_SUCCESS);
			result.setSuccess(true);
		}
		else
		{
			result.setMessage(PRM.PROCESS_INST_START_FALSE);
			result.setSuccess(false);
		}
		return result;
	}

	@Override
	public ProcessResult<List<BpmnBatchCompleteResult>> runOneStepCompleteProcess(BpmnExecutionInfo info, BpmnProcess process) throws BpmnException
	{
		ProcessResult<List<BpmnBatchCompleteResult>> result = new ProcessResult<List<BpmnBatchCompleteResult>>();
		// Type 1 means a new instance is started before execution; any other type executes the
		// instance already bound to the ticket. The start result is not inspected; the following
		// lookup by category and ticket finds the new instance.
		if (process.getType() == 1)
		{
			//启动自动流程
			this.startOneStepCompleteProcess(info, process.getProcessDefinitionId());
			//执行自动流程
			result = this.executeOneStepCompleteProcess(info.getBpmnType(), info.getTicketId());
		}
		else
		{
			result = this.executeOneStepCompleteProcess(info.getBpmnType(), info.getTicketId());
		}
		return result;
	}

	/**
	 * Repeatedly completes the instance's current tasks with executeProcess and looks the instance
	 * up again after each round, until the lookup returns null (the process ended). A
	 * BpmnException stops the loop and is turned into a single failed entry. If a round finds no
	 * task while the instance still exists, the loop breaks and the result is returned as
	 * constructed, with no success flag or entries.
	 */
	public ProcessResult<List<BpmnBatchCompleteResult>> executeOneStepCompleteProcess(String spCode, String ticketId) throws BpmnException
    {
        ProcessResult<List<BpmnBatchCompleteResult>> result = 
            new ProcessResult<List<BpmnBatchCompleteResult>>();
        List<BpmnBatchCompleteResult> results = new ArrayList<BpmnBatchCompleteResult>();
        BpmnBatchCompleteResult bpmnCompleteResult = 
            new BpmnBatchCompleteResult();
        Task task = null;
        ProcessInstance instance = this.getProInstance(spCode, ticketId);
        String id = instance.getProcessDefinitionId();
        RepositoryService repositoryService = 
            this.processEngine.getRepositoryService();
        ReadOnlyProcessDefinition processDefinition = 
            (ReadOnlyProcessDefinition) repositoryService.getProcessDefinition(id);
        // Only top-level activities are passed on, so executeProcess matches tasks against these
        // alone, unlike collectTaskNodes, which recurses.
        List<ActivityImpl> activityImpls = (List) processDefinition.getActivities();
        TaskService taskService = this.processEngine.getTaskService();
        // Queried once before the loop, so a failure is reported against the task that was current
        // at the start, not necessarily the one that threw.
        Task currentTask = 
        taskService.createTaskQuery().processDefinitionId(processDefinition.getId()).processInstanceBusinessKey(ticketId).singleResult();
        while (instance != null)
        {
            try
            {
                task = this.executeProcess(instance, activityImpls);
                if (task != null)
                {
                    instance = this.getProInstance(spCode, ticketId);
                } 
                else
                {
                    break;
                }
            }
            catch (BpmnException e)
            {
                    bpmnCompleteResult.setSuccess(false);
                    bpmnCompleteResult.setTicketId(ticketId);
                    bpmnCompleteResult.setCode(e.getCode());
                    result.setSuccess(false);
                    bpmnCompleteResult.setTaskKey(currentTask.getTaskDefinitionKey());
                    bpmnCompleteResult.setTaskName(currentTask.getName());
                    bpmnCompleteResult.setMessage(currentTask.getDescription());
                    result.setCode(e.getCode());
                    // Overwrites the description set just above, so the entry's message ends up as
                    // the decoded prefix followed by the exception message.
                    bpmnCompleteResult.setMessage(JsonUtil.decodeString("") + e.getMessage());
                    results.add(bpmnCompleteResult);
                    result.setResult(results);
                    result.setMessage(e.getMessage());
                    return result;
            }
        }
        // Reached only after at least one round returned a task, so task holds the last task
        // completed before the instance ended.
        if (instance == null)
        {
                bpmnCompleteResult.setDescription(task.getDescription());
                bpmnCompleteResult.setTaskName(task.getName());
                bpmnCompleteResult.setTaskKey(task.getTaskDefinitionKey());
                bpmnCompleteResult.setCode(JsonUtil.decodeString(""));
                bpmnCompleteResult.setSuccess(true);
                bpmnCompleteResult.setTicketId(ticketId);
                bpmnCompleteResult.setMessage(PRM.ONESTEPCOMPLETEBPMNPROCESS_INST_COMPLETE_SUCCESS);
                results.add(bpmnCompleteResult);
                result.setResult(results);
                result.setCode(JsonUtil.decodeString(""));
                result.setMessage(PRM.ONESTEPCOMPLETEBPMNPROCESS_INST_COMPLETE_SUCCESS);
                result.setSuccess(true);
        }
        return result;
    }

	/**
	 * Picks which configured process to run. With exactly one, it is run directly. With several,
	 * the ticket's running instance must already exist; the first configured process whose id
	 * equals some top-level activity's "default" property is run. For example, processes [P1, P2]
	 * where only an activity's default is P2's id run P2. With none configured, or no match, it
	 * returns null.
	 */
	@Override
	public ProcessResult<List<BpmnBatchCompleteResult>> oneStepComplete(BpmnExecutionInfo info) throws BpmnException
	{
		ProcessResult<List<BpmnBatchCompleteResult>> result = null;
		ProcessResult<List<BpmnProcess>> fidResult = unifyService.queryBpmnProcess(info);
		// A null wrapper or a null list is treated as no configured process.
		List<BpmnProcess> bpmnProcesses = fidResult == null || fidResult.getResult() == null ? new ArrayList<BpmnProcess>() : fidResult.getResult();
		if (bpmnProcesses.size() > 1) // 1.是否配置了一个流程，如果配置了根据配置启动流程
		{
			ProcessInstance instance = this.getProInstance(info.getBpmnType(), info.getTicketId());
			String id = instance.getProcessDefinitionId();
			RepositoryService repositoryService = this.processEngine.getRepositoryService();
			ReadOnlyProcessDefinition processDefinition = (ReadOnlyProcessDefinition) repositoryService.getProcessDefinition(id);
			List<ActivityImpl> activityImpls = (List) processDefinition.getActivities();
			boolean flag = false;
			for (BpmnProcess process : bpmnProcesses)
			{
				// Set once a process has run, so only one process runs per call.
				if (flag)
				{
					break;
				}
				
				for (ActivityImpl activity : activityImpls)
				{
					if (process.getId().equals(activity.getProperty("default")))
					{
						result = this.runOneStepCompleteProcess(info, process);
						flag = true;
						break;
					}
				}
			}
		}
		else if (bpmnProcesses.size() == 1)
		{
			//启动自动流程
			result = this.runOneStepCompleteProcess(info, bpmnProcesses.get(0));
		}
		return result;
	}

	/**
	 * Returns the running instance whose business key is ticketId under the first definition of
	 * category spCode that has one, or null. The query is shared across iterations and narrowed to
	 * each definition in turn.
	 */
	public ProcessInstance getProInstance(String spCode, String ticketId) {
        ProcessInstance instance = null;
        RuntimeService runtimeService = this.processEngine.getRuntimeService();
		RepositoryService repositoryService = this.processEngine.getRepositoryService();
		List<ProcessDefinition> definitions = 
			repositoryService.createProcessDefinitionQuery().processDefinitionCategory(spCode).list();
		ProcessInstanceQuery query = runtimeService.createProcessInstanceQuery().processInstanceBusinessKey(ticketId);
		for (ProcessDefinition def : definitions) {
			instance = query.processDefinitionId(def.getId()).singleResult();
			if (instance != null) {
				break;
			}
		}
		return instance;
	}

	/**
	 * Completes every current task of the instance along its activity's default flow. While a task
	 * is being completed, the cached activity's outgoing transitions are trimmed to the one whose
	 * id equals the "default" property, and they are restored afterward. Each task is claimed by
	 * the first of its candidate users before completion. It throws BpmnException when a task's
	 * activity has no default flow, when nothing is left to follow, or when the task has no
	 * candidates; it returns the last task matched, or null when the instance has no tasks.
	 */
	public Task executeProcess(
			ProcessInstance instance, List<ActivityImpl> activityImpls) throws BpmnException{
		TaskService taskService = this.processEngine.getTaskService();
		Task task = null;
		//1.查询当前任务
		List<Task> tasks = taskService.createTaskQuery().processInstanceId(instance.getId()).list();
		//2.循环当前任务，取出出线连接线，认领并完成任务
		for (Task taskTmp : tasks)
		{
			// Reset per task, so a default read for an earlier task cannot carry over.
			String keepTransitionId = JsonUtil.decodeString("");
			List<PvmTransition> transitionImpls = null;
			for (ActivityImpl tmp : activityImpls)
			{
				if (taskTmp.getTaskDefinitionKey().equals(tmp.getId()))
				{
					// The default-flow id, and the live transition list of the shared definition,
					// which the trimming below mutates in place.
					keepTransitionId = (String)tmp.getProperty("default");
					transitionImpls = tmp.getOutgoingTransitions();
					task = taskTmp;
				}
			}
			if(StringUtils.isBlank(keepTransitionId)){
				throw new BpmnException(PRM.BPMN_ONESTEPCOMPLETEBPMNPROCESS_WITH_NONE_DEFAULT_FLOW_CODE,taskTmp.getTaskDefinitionKey() + PRM.BPMN_ONESTEPCOMPLETEBPMNPROCESS_WITH_NONE_DEFAULT_FLOW);
			}
			// Snapshot of every transition, used to put the list back in the finally block.
			List<PvmTransition> allTransitions = new ArrayList<PvmTransition>(transitionImpls);
			// For example, outgoing [t1, t2, t3] with default t2 is cut to [t2] for the
			// completion; a single outgoing transition is left as it is, even if its id differs
			// from the default.
			if(StringUtils.isNotBlank(keepTransitionId) && transitionImpls.size() > 1){//只保留指定的连接线
				List<PvmTransition> removeList = new ArrayList<PvmTransition>();
				for (PvmTransition transitionImpl: transitionImpls) {
					if(!keepTransitionId.equals(transitionImpl.getId())){
						removeList.add(transitionImpl);
					}
				}
				transitionImpls.removeAll(removeList);
			}
			try
			{
				// Empty when the default id matches no outgoing transition, which is reported as
				// an erroneous default flow.
				if (transitionImpls == null || transitionImpls.size() == 0)
				{
					throw new BpmnException(PRM.BPMN_ONESTEPCOMPLETEBPMNPROCESS_WITH_ERROR_DEFAULT_FLOW_CODE,taskTmp.getTaskDefinitionKey() + PRM.BPMN_ONESTEPCOMPLETEBPMNPROCESS_WITH_ERROR_DEFAULT_FLOW);
				}
				else
				{
					Set<User> userSet = this.getCandidateUsers(taskTmp.getId());
					if (null != userSet && userSet.size()>0) {
						// Candidates come from a HashSet, whose iteration order is unspecified, so
						// which candidate claims the task is not fixed.
						User user = (User) userSet.toArray()[0];
						taskService.claim(taskTmp.getId(), user.getId());
						taskService.complete(taskTmp.getId());
					}
					else
					{
					    throw new BpmnException(PRM.BPMN_ONESTEPCOMPLETEBPMNPROCESS_WITH_NONE_CANDIDATE_CODE,PRM.BPMN_ONESTEPCOMPLETEBPMNPROCESS_WITH_NONE_CANDIDATE);
					}
				}
			}
			finally
			{
				// 缓存的流程定义为所有流程实例共用, 完成后放回移除的连接线
				transitionImpls.clear();
				// Runs on both success and exception, so later instances sharing the cached
				// definition see every transition again.
				transitionImpls.addAll(allTransitions);
			}
		}
		return task;
	}

	/**
	 * Gathers the users behind a task's identity links: each directly linked user that the
	 * identity service resolves, plus every member of each linked group. Returns an empty set when
	 * the task has no links.
	 */
	private final Set<User> getCandidateUsers(String taskId)
    {
        Set<User> userSet = new HashSet<User>();
        TaskService taskService = this.processEngine.getTaskService();
        IdentityService service = this.processEngine.getIdentityService();
        List<IdentityLink> identityLinks = taskService.getIdentityLinksForTask(taskId);
        if (identityLinks != null && identityLinks.size() > 0)
        {
            for (IdentityLink tmp : identityLinks)
            {
                if (tmp.getUserId() != null)
                {
                    // A linked user id with no user record is skipped instead of being added as
                    // null.
                    User user = getUserById(tmp.getUserId());
                    if (user != null)
                    {
                        userSet.add(user);
                    }
                }
                if (tmp.getGroupId() != null)
                {
                    List<User> groupUsersList = 
                        service.createUserQuery().memberOfGroup(tmp.getGroupId()).list();
                    if (groupUsersList != null && groupUsersList.size() > 0)
                    {
                        userSet.addAll(groupUsersList);
                    }
                }
            }
            return userSet;
        }
        return userSet;
    }
	
	/**
	 * Looks up a single user by id; yields null when no user has that id.
	 */
	private final User getUserById(String id)
    {
        IdentityService service = this.processEngine.getIdentityService();
        return service.createUserQuery().userId(id).singleResult();
    }

	/**
	 * Fills a fresh map through this class's queryBpmnParam, not UnifyService's, so the map stays
	 * empty.
	 */
	private final Map<String, Object> buildProcessVariables(BpmnExecutionInfo info)
	{
	    Map<String, Object> variables = new HashMap<String, Object>();
	    this.queryBpmnParam(info.getVariable(), variables);
	    return variables;
	}

	/**
	 * Only buildProcessVariables calls this; the other methods parse variables through
	 * unifyService.queryBpmnParam instead.
	 */
	public void queryBpmnParam(String variable, Map<String, Object> paramMap)
	{
		// 不填充任何流程变量
	}

	/**
	 * Checks userId, spCode and ticketsId in that order and returns at the first failure with that
	 * parameter's code. A value fails when it is null, of zero length, or the literal string
	 * "null"; for example, userId "null" fails before spCode is looked at.
	 */
	private final 
    ProcessResult<List<BpmnBatchCompleteResult>> validateBatchParams(
			String userId, 
			String spCode, 
			String ticketsId) {
		ProcessResult<List<BpmnBatchCompleteResult>> result = 
			new ProcessResult<List<BpmnBatchCompleteResult>>();
		if (null == userId || userId.length() < 1 || userId.equals("null"))
		{
			result.setCode(PRM.PARAM_USER_ID_IS_NULL_CODE);
			result.setMessage(PRM.PARAM_USER_ID_IS_NULL);
			result.setSuccess(false);
			return result;
		}
		if (null == spCode || spCode.length() < 1 || spCode.equals("null"))
		{
			result.setCode(PRM.PARAM_BPMN_TYPE_IS_NULL_CODE);
			result.setMessage(PRM.PARAM_BPMN_TYPE_IS_NULL);
			result.setSuccess(false);
			return result;
		}
		if (null == ticketsId || ticketsId.length() < 1 || ticketsId.equals("null"))
		{
			result.setCode(PRM.PARAM_BPMN_BATCH_TICKET_IS_NULL_CODE);
			result.setMessage(PRM.PARAM_BPMN_BATCH_TICKET_IS_NULL);
			result.setSuccess(false);
			return result;
		}
		result.setSuccess(true);
		return result;
	}

	/**
	 * Adds candidate groups and users to a task from comma-separated lists, and first deletes the
	 * task's existing identity links through the DAO when override is true. It fails without
	 * changing anything when neither list supplies a value.
	 */
	@Override
	public ProcessResult<String> modifyTaskWaitingTransactorByTaskId(
			String taskId, String roleCodes, String userIds, boolean override)
	{
		ProcessResult<String> result = new ProcessResult<String>();
		TaskService taskService = this.processEngine.getTaskService();
		// String.split drops trailing empty parts, so "," yields a zero-length array while a
		// string with no comma yields one element.
		String[] roles = roleCodes.split(",");
		String[] users = userIds.split(",");
		// Each side counts as absent when its split array is zero-length or its raw string equals
		// the decoded constant; the call fails only when both sides are absent.
		if((roles.length<=0 || JsonUtil.decodeString("").equals(roleCodes))&&(users.length<=0||JsonUtil.decodeString("").equals(userIds))){
			result.setResult(JsonUtil.decodeString(""));
			result.setMessage(JsonUtil.decodeString(""));
			result.setSuccess(false);
			return result;
		}
		if(override){
		    // Deleting before adding means the new lists replace the old candidates rather than
		    // joining them.
		    this.bpmnActIdentityLinkEntityDao.deleteIdentityInfoByTaskId(taskId);
		}
		if(roles.length>0&&!JsonUtil.decodeString("").equals(roleCodes)){
			// Each split part is added as a group, including parts that lie between adjacent
			// commas.
			for(String roleCode : roles)
				taskService.addCandidateGroup(taskId, roleCode);
		}
		if(users.length>0&&!JsonUtil.decodeString("").equals(userIds)){
			// Users are added after groups, each split part as its own candidate user.
			for(String userId : users)
				taskService.addCandidateUser(taskId, userId);
		}
		result.setMessage(JsonUtil.decodeString(""));
		result.setSuccess(true);
		return result;
	}

}
