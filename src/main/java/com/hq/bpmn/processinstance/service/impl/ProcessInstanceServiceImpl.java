/*
 * Maps business tickets onto Activiti process instances. For each ticket it reports the instance
 * state, lists the actions the current user may take, and carries out the chosen action. Each
 * action is a BpmnProcess whose numeric type selects what happens: queryBpmnProcess and its
 * helpers build these from active tasks, task-extension rows and sequence identity links, and
 * runBpmnProcess or runBpmnProcessWithNextTask sends them to startProcess, a claim, jumpTask or
 * the completion path in executeTask. The engine and every DAO are set through setters and must be
 * set before any public method is called. queryBpmnParam and preprocessTask are empty hooks for
 * subclasses.
 */
package com.hq.bpmn.processinstance.service.impl;

import com.hq.bpmn.common.bean.PRM;
import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.common.command.JumpTaskCmd;
import com.hq.bpmn.common.util.ActivitiHelper;
import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.processinstance.bean.BpmnCustomButton;
import com.hq.bpmn.processinstance.bean.BpmnExecutionInfo;
import com.hq.bpmn.processinstance.bean.BpmnProcess;
import com.hq.bpmn.processinstance.bean.BpmnSequenceExtend;
import com.hq.bpmn.processinstance.bean.BpmnSequenceIdentityLink;
import com.hq.bpmn.processinstance.bean.BpmnSubTask;
import com.hq.bpmn.processinstance.bean.BpmnTaskExtend;
import com.hq.bpmn.processinstance.bean.BpmnTicket;
import com.hq.bpmn.processinstance.dao.BpmnActHiProcinstDao;
import com.hq.bpmn.processinstance.dao.BpmnActRuExecutionDao;
import com.hq.bpmn.processinstance.dao.BpmnActRuIdentityLinkDao;
import com.hq.bpmn.processinstance.dao.BpmnSequenceExtendDao;
import com.hq.bpmn.processinstance.dao.BpmnSequenceIdentityLinkDao;
import com.hq.bpmn.processinstance.dao.BpmnSubTaskDao;
import com.hq.bpmn.processinstance.dao.BpmnTaskExtendDao;
import com.hq.bpmn.processinstance.service.ProcessInstanceService;
import com.hq.bpmn.templatedef.dao.BpmnCustomButtonDao;
import com.hq.bpmn.templatedef.dao.BpmnTemplateDefDao;
import com.hq.bpmn.unify.service.BpmnService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.activiti.engine.IdentityService;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.delegate.Expression;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.history.HistoricProcessInstanceQuery;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.history.HistoricTaskInstanceQuery;
import org.activiti.engine.identity.User;
import org.activiti.engine.identity.UserQuery;
import org.activiti.engine.impl.RepositoryServiceImpl;
import org.activiti.engine.impl.TaskServiceImpl;
import org.activiti.engine.impl.bpmn.behavior.UserTaskActivityBehavior;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.pvm.PvmActivity;
import org.activiti.engine.impl.pvm.PvmTransition;
import org.activiti.engine.impl.pvm.ReadOnlyProcessDefinition;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.repository.ProcessDefinitionQuery;
import org.activiti.engine.runtime.Execution;
import org.activiti.engine.runtime.ExecutionQuery;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.runtime.ProcessInstanceQuery;
import org.activiti.engine.task.IdentityLink;
import org.activiti.engine.task.Task;
import org.activiti.engine.task.TaskQuery;
import org.apache.log4j.Logger;

/**
 * @说明: 流程实例基本服务类
*
 */
public class ProcessInstanceServiceImpl implements ProcessInstanceService {

	/**
	 * Public, so subclasses can share it; in this class it only logs the row counts from
	 * identity-link deletes in refreshTaskCandidates.
	 */
	public Logger logger = Logger.getLogger(ProcessInstanceServiceImpl.class);
	/**
	 * 流程引擎实例
	 */
	public ProcessEngine processEngine;
	/**
	 * None of the DAO fields below is checked for null, so a call that reaches a DAO before its
	 * setter has run throws NullPointerException.
	 */
	public BpmnSequenceExtendDao sequenceExtendDao;
	public BpmnActRuIdentityLinkDao actRuIdentityLinkDao;
	public BpmnSequenceIdentityLinkDao sequenceIdentityLinkDao;
	public BpmnActRuExecutionDao actRuExecutionDao;
	public BpmnActHiProcinstDao actHiProcinstDao;
	public BpmnCustomButtonDao customButtonDao;
	public BpmnSubTaskDao subTaskDao;
	public BpmnTaskExtendDao taskExtendDao;
	/**
	 * Only handed to ActivitiHelper.filterProcessDefinitionQuery, which narrows a category's
	 * definitions to the one offered for starting.
	 */
	public BpmnTemplateDefDao templateDefDao;
	
	
	/**
	 * @param bpmnTemplateDefDao
	 *            BpmnTemplateDefDao
	 */
	public void setBpmnTemplateDefDao(BpmnTemplateDefDao bpmnTemplateDefDao) {
		// The bean property is bpmnTemplateDefDao while the field is templateDefDao; the other
		// setters differ from their fields in the same way, so injection configuration must use
		// the setter names.
		templateDefDao = bpmnTemplateDefDao;
	}
	/**
	 * @param bpmnCustomButtonDao
	 *            BpmnCustomButtonDao
	 */
	public void setBpmnCustomButtonDao(BpmnCustomButtonDao bpmnCustomButtonDao) {
		this.customButtonDao = bpmnCustomButtonDao;
	}	
	/**
	 * @param bpmnTaskExtendDao
	 *            BpmnTaskExtendDao
	 */
	public void setBpmnTaskExtendDao(BpmnTaskExtendDao bpmnTaskExtendDao) {
		this.taskExtendDao = bpmnTaskExtendDao;
	}
	/**
	 * @param bpmnActHiProcinstDao
	 *            BpmnActHiProcinstDao
	 */
	public void setBpmnActHiProcinstDao(BpmnActHiProcinstDao bpmnActHiProcinstDao) {
		this.actHiProcinstDao = bpmnActHiProcinstDao;
	}
	/**
	 * @param bpmnActRuExecutionDao
	 *            BpmnActRuExecutionDao
	 */
	public void setBpmnActRuExecutionDao(BpmnActRuExecutionDao bpmnActRuExecutionDao) {
		this.actRuExecutionDao = bpmnActRuExecutionDao;
	}
	/**
	 * @param bpmnSubTaskDao
	 *            BpmnSubTaskDao
	 */
	public void setBpmnSubTaskDao(BpmnSubTaskDao bpmnSubTaskDao) {
		this.subTaskDao = bpmnSubTaskDao;
	}

	/**
	 * @param bpmnActRuIdentityLinkDao
	 *            BpmnActRuIdentityLinkDao
	 */
	public void setBpmnActRuIdentityLinkDao(BpmnActRuIdentityLinkDao bpmnActRuIdentityLinkDao) {
		this.actRuIdentityLinkDao = bpmnActRuIdentityLinkDao;
	}

	/**
	 * @param bpmnSequenceIdentityLinkDao
	 *            BpmnSequenceIdentityLinkDao
	 */
	public void setBpmnSequenceIdentityLinkDao(BpmnSequenceIdentityLinkDao bpmnSequenceIdentityLinkDao) {
		this.sequenceIdentityLinkDao = bpmnSequenceIdentityLinkDao;
	}

	/**
	 * @param bpmnSequenceExtendDao
	 *            BpmnSequenceExtendDao
	 */
	public void setBpmnSequenceExtendDao(BpmnSequenceExtendDao bpmnSequenceExtendDao) {
		this.sequenceExtendDao = bpmnSequenceExtendDao;
	}

	/**
	 * @param pe ProcessEngine
	 */
	public void setProcessEngine(ProcessEngine pe) {
		// Every public method reads processEngine directly, so this must be set before the service
		// is used.
		this.processEngine = pe;
	}

	@Override
	public ProcessResult<List<BpmnTicket>> queryBpmnState(BpmnExecutionInfo info) {
		// Stays null until a matching instance is found; the failure branch below replaces it
		// otherwise.
		ProcessResult<List<BpmnTicket>> result = null;
		RuntimeService runtimeService = processEngine.getRuntimeService();
		// 查询该类别的所有流程定义
		List<ProcessDefinition> list = processEngine.getRepositoryService()
				.createProcessDefinitionQuery().processDefinitionCategory(info.getBpmnType()).list();
		// One query object is reused for every definition, and each processDefinitionId call
		// replaces the previous filter, so every pass asks for business key plus exactly one
		// definition id.
		ProcessInstanceQuery processInstanceQuery = runtimeService.createProcessInstanceQuery()
				.processInstanceBusinessKey(info.getTicketId());
		ProcessInstance processInstance = null;
		// Definitions are tried in the order list returns them, and the first one with a running
		// instance for the ticket wins. For example, if a category has versions 1 to 3 and only
		// version 2 has the ticket running, version 2's instance is used.
		for (ProcessDefinition processDefinition : list) {
			// 过滤启动流程
			processInstance = processInstanceQuery.processDefinitionId(processDefinition.getId())
					.singleResult();
			if (processInstance != null) {
				result = buildInstanceTickets(processInstance, info.getBpmnType());
				break;
			}	
		}
		// Reached when the category has no definitions or none of them has a running instance for
		// the ticket; the result then carries no list and no message.
		if (processInstance == null) {
			result = new ProcessResult<List<BpmnTicket>>();
			result.setSuccess(false);
		}
		return result;
	}
	
	@Override
	public ProcessResult<List<BpmnTicket>> queryBpmnState(String processInstanceId) {
		ProcessResult<List<BpmnTicket>> result = null;
		RuntimeService runtimeService = processEngine.getRuntimeService();
		// 查询流程
		ProcessInstanceQuery processInstanceQuery = runtimeService.createProcessInstanceQuery()
								.processInstanceId(processInstanceId);
		ProcessInstance processInstance = processInstanceQuery.singleResult();
		if (processInstance != null) {
			result = buildInstanceTickets(processInstance, null);
		} else {
			result = new ProcessResult<List<BpmnTicket>>();
			result.setSuccess(false);
		}
		return result;
	}
	
	/**
	 * Builds one ticket for each active task of the instance, then one ticket for each child
	 * execution (one with a parent id), so the caller sees both user tasks and positions inside
	 * nested scopes.
	 */
	private final ProcessResult<List<BpmnTicket>> buildInstanceTickets(ProcessInstance processInstance, String bpmnType) {
		ProcessResult<List<BpmnTicket>> result = new ProcessResult<List<BpmnTicket>>();
		List<BpmnTicket> tickets = new ArrayList<BpmnTicket>();
		// 填充流程状态
		List<Task> tasks = processEngine.getTaskService().createTaskQuery()
				.processInstanceId(processInstance.getProcessInstanceId()).list();
		for (Task t : tasks) {
			tickets.add(new BpmnTicket(processInstance.getBusinessKey(), t.getId(), t.getName(),
					t.getTaskDefinitionKey(), t.getDescription(), bpmnType));
		}
		//查询当前子流程状态
		ReadOnlyProcessDefinition processDefinition = ((RepositoryServiceImpl) processEngine.getRepositoryService())
				.getDeployedProcessDefinition(processInstance.getProcessDefinitionId());
		// Lists every execution of the instance, including the root; the parent-id check below
		// skips the root.
		List<Execution> exeList = processEngine.getRuntimeService().createExecutionQuery()
				.processInstanceId(processInstance.getProcessInstanceId()).list();
		for (Execution exe : exeList) {
			if (exe.getParentId() != null) {
				// Stays null unless the activity's type property, read through a decoded key,
				// equals another decoded value; in that case the activity's name property becomes
				// the ticket state.
				String stateKey=null;
				PvmActivity pvmActivity = processDefinition.findActivity(exe.getActivityId());
				if (pvmActivity != null 
						&& pvmActivity.getProperty(JsonUtil.decodeString("uysg")).equals(JsonUtil.decodeString("tuaTwkfc|{"))) {
					stateKey = (String) pvmActivity.getProperty(JsonUtil.decodeString("oapg"));
				}
				// The execution id is stored where task tickets store the task id, and the
				// description is left null.
				tickets.add(new BpmnTicket(processInstance.getBusinessKey(), exe.getId(), stateKey,
						exe.getActivityId(), null, bpmnType));
			}
		}
		result.setResult(tickets);
		result.setSuccess(true);
		return result;
	}

	@Override
	public ProcessResult<Map<String, Object>> queryProcessVariables(BpmnExecutionInfo info) {
		// Unlike queryBpmnState, this returns success with an empty map when no running instance
		// matches.
		ProcessResult<Map<String, Object>> result = new ProcessResult<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		RuntimeService runtimeService = processEngine.getRuntimeService();
		// 查询该类别的所有流程定义
		List<ProcessDefinition> list = processEngine.getRepositoryService()
				.createProcessDefinitionQuery().processDefinitionCategory(info.getBpmnType()).list();
		ProcessInstanceQuery processInstanceQuery = runtimeService.createProcessInstanceQuery()
				.processInstanceBusinessKey(info.getTicketId());
		ProcessInstance processInstance = null;
		for (ProcessDefinition processDef : list) {
			// 过滤启动流程
			processInstance = processInstanceQuery.processDefinitionId(processDef.getId())
					.singleResult();
			if (processInstance != null) {
				// Fetches the variables visible from the process instance's root execution; the
				// break stops at the first definition with a match.
				map = runtimeService.getVariables(processInstance.getId());
				break;
			}	
		}
		result.setResult(map);
		result.setSuccess(true);
		return result;
	}
	
	@Override
	public ProcessResult<Map<String, Object>> getProcessVariables(String processInstanceId) {
		ProcessResult<Map<String, Object>> result = new ProcessResult<Map<String, Object>>();
		RuntimeService runtimeService = processEngine.getRuntimeService();
		//查询流程
		ProcessInstanceQuery processInstanceQuery = runtimeService.createProcessInstanceQuery()
								.processInstanceId(processInstanceId).includeProcessVariables();
		ProcessInstance processInstance = processInstanceQuery.singleResult();
		Map<String, Object> map = new HashMap<String, Object>();
		if (processInstance != null) {
			// Replaces the pre-built empty map only when the instance exists, so an unknown id
			// still gives success with an empty map.
			map = processInstance.getProcessVariables();
		} 
		result.setResult(map);
		result.setSuccess(true);
		return result;
	}

	@Override
	public ProcessResult<List<BpmnProcess>> queryBpmnProcess(BpmnExecutionInfo info) {
		// Copied into locals once because several helpers below need them.
		final String userId = info.getUserId();
		final String bpmnType = info.getBpmnType();
		final String ticketId = info.getTicketId();

		RepositoryServiceImpl repositoryService = (RepositoryServiceImpl) processEngine.getRepositoryService();
		RuntimeService runtimeService = processEngine.getRuntimeService();
		TaskService taskService = processEngine.getTaskService();

		// Created separately because it may be narrowed again later by ActivitiHelper in the
		// not-running branch.
		ProcessDefinitionQuery processDefinitionQuery = repositoryService.createProcessDefinitionQuery();

		// 查询该类别的所有流程定义
		List<ProcessDefinition> list = processDefinitionQuery.processDefinitionCategory(bpmnType).list();
		// 查询流程实例
		ProcessInstanceQuery processInstanceQuery = runtimeService.createProcessInstanceQuery()
				.processInstanceBusinessKey(ticketId);

		ProcessInstance processInstance = null;
		ReadOnlyProcessDefinition processDefinition = null;
		// Same first-match search as queryBpmnState; the deployed definition is loaded only for
		// the winning definition id, because the helpers need its activity graph.
		for (ProcessDefinition processDef : list) {
			// 过滤启动流程
			processInstance = processInstanceQuery.processDefinitionId(processDef.getId()).singleResult();

			if (processInstance != null) {
				processDefinition = repositoryService
						.getDeployedProcessDefinition(processDef.getId());
				break;
			}
		}
		ProcessResult<List<BpmnProcess>> result = null;
		// With a running instance the actions come from its tasks; otherwise the category's
		// history decides between offering a start and reporting an existing instance.
		if (processInstance != null) {
			result = buildProcessesForInstance(processDefinition, runtimeService, taskService, processInstance, userId, info.getVariable());
		} else if (list.size() > 0) {
			HistoricProcessInstanceQuery historicProcessInstanceQuery = processEngine.getHistoryService().createHistoricProcessInstanceQuery()
					.processInstanceBusinessKey(ticketId);
			// The narrowed query replaces the original here, so queryStartableProcess sees only
			// the definitions the template filter keeps.
			processDefinitionQuery = new ActivitiHelper().filterProcessDefinitionQuery(bpmnType, processDefinitionQuery, templateDefDao);
			// The history query matches the business key in any category, so a zero count means
			// the ticket never had an instance anywhere; a non-zero count is checked against this
			// category in queryHistoricProcesses.
			if (historicProcessInstanceQuery.count() == 0) {
				result = queryStartableProcess(processDefinitionQuery, userId);
			} else {
				result = queryHistoricProcesses(historicProcessInstanceQuery, list, processDefinitionQuery, userId);
			}
		}
		// Stays null when the category has no definitions at all, so callers must handle a null
		// result.
		return result;
	}

	/**
	 * @param historicProcessInstanceQuery HistoricProcessInstanceQuery
	 * @param list List<ProcessDefinition>
	 * @param processDefinitionQuery ProcessDefinitionQuery
	 * @param userId String
	 * @return ProcessResult<List<BpmnProcess>>
	 */
	private final ProcessResult<List<BpmnProcess>> queryHistoricProcesses(HistoricProcessInstanceQuery historicProcessInstanceQuery, List<ProcessDefinition> list, ProcessDefinitionQuery processDefinitionQuery, String userId) {
		// Reports an existing instance only if some historic instance belongs to one of this
		// category's definitions; a ticket whose history sits only in other categories is still
		// offered a start.
		ProcessResult<List<BpmnProcess>> result = null;
		boolean isExist = false;
		List<HistoricProcessInstance> historicProcessInstances = historicProcessInstanceQuery.list();
		for (HistoricProcessInstance historicProcessInstance : historicProcessInstances) {
			for (ProcessDefinition def : list) {
				// The break leaves only the inner loop, but once isExist is true it is never
				// reset, so the outer loop cannot undo a match.
				if (historicProcessInstance.getProcessDefinitionId().equals(def.getId())) {
					isExist = true;
					break;
				}
			}
		}

		if (isExist) {
			// On a match the result has success true and the existed message but no action list.
			result = new ProcessResult<List<BpmnProcess>>();
			result.setSuccess(true);
			result.setMessage(PRM.PROCESS_INST_EXISTED);
		} else {
			result = queryStartableProcess(processDefinitionQuery, userId);
		}
		return result;
	}

	/**
	 * @param processDefinition ReadOnlyProcessDefinition
	 * @param runtimeService RuntimeService
	 * @param taskService TaskService
	 * @param processInstance ProcessInstance
	 * @param userId String
	 * @param variable String
	 * @return ProcessResult<List<BpmnProcess>>
	 */
	private final ProcessResult<List<BpmnProcess>> buildProcessesForInstance(ReadOnlyProcessDefinition processDefinition, RuntimeService runtimeService, TaskService taskService, ProcessInstance processInstance, String userId, String variable) {
		// Builds the action list for a running instance: actions for each task the user may work
		// on, then a possible revoke action.
		ProcessResult<List<BpmnProcess>> result = new ProcessResult<List<BpmnProcess>>();
		List<BpmnProcess> processes = new ArrayList<>();

		// Holds only tasks the user may act on (see queryCandidateTasks), not every active task.
		List<Task> taskList = queryCandidateTasks(userId, processInstance.getId(), taskService);

		if (taskList != null && taskList.size() > 0) {
			for (Task task : taskList) {
				// preprocess task if necessary
				// 执行任务预处理
				preprocessTask(task.getId(), variable, taskService);

				addTaskProcesses(processes, task, runtimeService, processDefinition, taskService, userId);
			}
		} else {
			// When the user has no usable task, taskList is replaced by all tasks of the instance,
			// newest first, so the revoke check still has a current task to inspect.
			TaskQuery taskListQuery = taskService.createTaskQuery();
			taskList = taskListQuery.processInstanceId(processInstance.getId()).orderByTaskCreateTime().desc().list();
		}
		// 是否有撤回流程
		addRevokeProcesses(processes, processInstance.getId(), processDefinition, taskList, userId);

		result.setResult(processes);
		result.setSuccess(true);
		// Message comes from JsonUtil.decodeString, like the other success results in this class.
		result.setMessage(JsonUtil.decodeString(""));
		return result;
	}

	/**
	 * @param taskId String
	 * @param variable String
	 * @param taskService TaskService
	 */
	public void preprocessTask(String taskId, String variable, TaskService taskService) {
	}

	/**
	 * @param userId String
	 * @param processInstanceId String
	 * @param taskService TaskService
	 * @return List<Task>
	 */
	private final List<Task> queryCandidateTasks(String userId, String processInstanceId, TaskService taskService) {
		// A task qualifies when it has no identity links at all, when it is assigned to userId, or
		// when it is unassigned and userId is among its candidates. For example, a task assigned
		// to u2 is dropped for u1 even if u1 is a candidate.
		List<Task> taskList = new ArrayList<>();

		TaskQuery taskQuery = taskService.createTaskQuery().processInstanceId(processInstanceId);

		// The count is a separate query made before list; with no tasks the empty list is
		// returned.
		if (taskQuery.count() > 0) {
			// 查询整个兼职可执行任务
			List<Task> tasks = taskQuery.list();
			for (Task t : tasks) {
				if (taskService.getIdentityLinksForTask(t.getId()).size() == 0) {
					taskList.add(t);
				} else {
					if (t.getAssignee() != null) {
						if (userId.equals(t.getAssignee())) {
							taskList.add(t);
						}
					} else {
						// Narrows to this one task and to userId as a candidate; in Activiti that
						// also covers membership of candidate groups. Reassigning taskQuery is
						// harmless because the outer list was already fetched.
						taskQuery = taskService.createTaskQuery().taskId(t.getId()).taskCandidateUser(userId);
						if (taskQuery.count() > 0) {
							taskList.addAll(taskQuery.list());
						}
					}
				}
			}
		}
		return taskList;
	}

	/**
	 * @param processes List<BpmnProcess>
	 * @param task Task
	 * @param runtimeService RuntimeService
	 * @param processDefinition ReadOnlyProcessDefinition
	 * @param taskService TaskService
	 * @param userId String
	 */
	private final void addTaskProcesses(List<BpmnProcess> processes, Task task, RuntimeService runtimeService, ReadOnlyProcessDefinition processDefinition, TaskService taskService, String userId) {

		// Holds the current activity's outgoing transitions; for sub-flow tasks it may be swapped
		// for a gateway's transitions below.
		List<PvmTransition> outTransitions = null;
		// 填充外发连线
		BpmnTaskExtend extend = new BpmnTaskExtend();
		extend.setProcessDefinitionId(processDefinition.getId());
		extend.setTaskKey(task.getTaskDefinitionKey());
		// Loads the extension row for this definition and task key; it may be null, and every
		// later use checks for that.
		extend = taskExtendDao.selectTaskExtendByProDefIdAndTaskKey(extend);
		// 退回外发
		boolean isReceive = addReceiveReturnProcesses(processes, extend, userId, task, processDefinition, taskService);

		// The current activity comes from the task's execution and not from the task definition
		// key.
		Execution execution = runtimeService.createExecutionQuery()
				.executionId(task.getExecutionId()).singleResult();

		PvmActivity pvmActivitySource = processDefinition.findActivity(execution.getActivityId());

		outTransitions = pvmActivitySource.getOutgoingTransitions();
		Map<String, String> map = new HashMap<String, String>();
		// Filter for sequenceExtendDao; sequenceKey is filled per transition below.
		map.put("processDefinitionId", processDefinition.getId());
		
		// add sub flow actions
		// 子流程和公用顺序流
		if (extend != null && extend.getTaskType() != null && extend.getTaskType().equals("4")) {
			// Inside a nested execution, a transition ending at an exclusive gateway is replaced
			// by that gateway's outgoing transitions, so the user picks the branch directly; if
			// several gateways follow, the last one in the loop wins.
			if (execution.getParentId() != null) {
				List<PvmTransition> sucTrans = null;
				for (PvmTransition transition : outTransitions) {
					PvmActivity activity = transition.getDestination();
					if ("exclusiveGateway".equals(activity.getProperty(JsonUtil.decodeString("uysg")))) {
						sucTrans = activity.getOutgoingTransitions();
					}
				}
				if (sucTrans != null) {
					outTransitions = sucTrans;
				}
			}

			// Every transition becomes a type 9 action, with no sequence identity check; for
			// example, two gateway branches give two type 9 actions whose ids are the transition
			// ids.
			for (PvmTransition transition : outTransitions) {
				BpmnProcess p = new BpmnProcess();
				p.setProcessInstanceId(task.getProcessInstanceId());
				p.setProcessDefinitionKey(processDefinition.getKey());
				p.setProcessDefinitionId(processDefinition.getId());
				p.setTaskId(task.getId());
				p.setId(transition.getId());
				// The label is the transition's name property, read through a decoded key; string
				// concatenation turns a missing name into the text null.
				p.setName(transition.getProperty(JsonUtil.decodeString("oapg"))+"");
				map.put("sequenceKey", transition.getId());
				map.put("processDefinitionId", processDefinition.getId());
				p.setType(9);
				processes.add(p);
			}
			// Sub-flow tasks also get the sub-task and custom-button actions.
			addSubTaskAndButtonProcesses(processes, task, processDefinition.getKey(), extend);
		} else {
			// 填充正常外发顺序流
			if (!isReceive) {
				for (PvmTransition transition : outTransitions) {
					// Transitions whose identity links do not include the user are left out
					// entirely.
					if (!isTransitionAllowed(transition, userId)) {
						continue;
					}
					BpmnProcess p = new BpmnProcess();
					p.setProcessInstanceId(task.getProcessInstanceId());
					p.setProcessDefinitionKey(processDefinition.getKey());
					p.setProcessDefinitionId(processDefinition.getId());
					p.setTaskId(task.getId());
					p.setId(transition.getId());
					p.setName(transition.getProperty(JsonUtil.decodeString("oapg"))+"");
					map.put("sequenceKey", transition.getId());
					map.put("processDefinitionId", processDefinition.getId());
					List<BpmnSequenceExtend> sList = sequenceExtendDao.selectBpmnSequencesByIdAndKey(map);
					// The first sequence-extension row decides the type: sequence type 4 gives
					// action type 4, and anything else, including no row, gives type 2.
					if (sList != null && sList.size() > 0 && "4".equals(sList.get(0).getSequenceType())) {
						p.setType(4);
					} else {
						p.setType(2);
					}
					processes.add(p);
				}
				addSubTaskAndButtonProcesses(processes, task, processDefinition.getKey(), extend);
			}
		}

	}

	/**
	 * @param processes List<BpmnProcess>
	 * @param extend BpmnTaskExtend
	 * @param userId String
	 * @param task Task
	 * @param processDefinition ReadOnlyProcessDefinition
	 * @param taskService TaskService
	 * @return boolean
	 */
	private final boolean addReceiveReturnProcesses(List<BpmnProcess> processes, BpmnTaskExtend extend, String userId, Task task,
			ReadOnlyProcessDefinition processDefinition, TaskService taskService) {
		// Returned so addTaskProcesses can hide transitions until the task is claimed.
		boolean isReceive = false;
		// 发送
		if (extend != null && extend.isToBeReceived()) {// 能否接受完成后发送
			// Asks whether this task is assigned to userId; an empty result covers both an
			// unassigned task and one assigned to someone else.
			List<Task> tasks = taskService.createTaskQuery().taskId(task.getId()).taskAssignee(userId).list();// 查询指定节点的已分配任务，验证其是否被领取
			if (tasks == null || tasks.size() < 1) {// 未被分配
				// The receive action (type 6) has the fixed id receive; executeTask treats type 6
				// as a claim.
				isReceive = true;
				BpmnProcess p = new BpmnProcess();
				p.setProcessInstanceId(task.getProcessInstanceId());
				p.setProcessDefinitionKey(processDefinition.getKey());
				p.setProcessDefinitionId(processDefinition.getId());
				p.setTaskId(task.getId());
				p.setId("receive");
				p.setName("接收");
				p.setType(6);
				processes.add(p);
			}
		} 
		// 退回（点击退回后默认到前一节点）
		if (extend != null && extend.isToBeReturned()) {// 是否可以退回
			// The return action (type 7) is added whenever the extension allows it, independent of
			// receive; executeTask sends type 7 to jumpTask, which moves back to the previous
			// historic step.
			BpmnProcess p = new BpmnProcess();
			p.setProcessInstanceId(task.getProcessInstanceId());
			p.setProcessDefinitionKey(processDefinition.getKey());
			p.setProcessDefinitionId(processDefinition.getId());
			p.setTaskId(task.getId());
			p.setId("return");
			p.setName("退回");
			// 根据任务类型分配退回样式
			p.setType(7);
			processes.add(p);
		}
		return isReceive;
	}
	
	/**
	 * @param processes List<BpmnProcess>
	 * @param processInstanceId String
	 * @param processDefinition ReadOnlyProcessDefinition
	 * @param taskList List<Task>
	 * @param userId String
	 */
	private final void addRevokeProcesses(List<BpmnProcess> processes, String processInstanceId, ReadOnlyProcessDefinition processDefinition, List<Task> taskList, String userId) {
		// 过滤撤回
		if (taskList != null && taskList.size() > 0) {
			// A revoke is offered only when no other action was produced, and only for the first
			// task in taskList.
			if (processes.size() < 1) {
				Task task = taskList.get(0);
				BpmnTaskExtend tExtend = new BpmnTaskExtend();
				String definitionId = processDefinition.getProcessDefinition().getId();
				String processDefinitionKey = processDefinition.getProcessDefinition().getKey();
				tExtend.setProcessDefinitionId(definitionId);
				tExtend.setTaskKey(task.getTaskDefinitionKey());
				tExtend = taskExtendDao.selectTaskExtendByProDefIdAndTaskKey(tExtend);
				if (tExtend != null) {
					// When the current task must be received first, revoke is only possible while
					// it is unassigned (assignee null or equal to the decoded comparison string);
					// otherwise the assignee does not matter.
					if (!tExtend.isToBeReceived() || task.getAssignee() == null || JsonUtil.decodeString("").equals(task.getAssignee())) {
						// Historic tasks of this instance, ordered by end time descending; index 0
						// is taken as the latest entry and index 1 as the step before it.
						HistoricTaskInstanceQuery historicTaskInstanceQuery = processEngine.getHistoryService()
								.createHistoricTaskInstanceQuery().processDefinitionId(definitionId)
								.processInstanceId(processInstanceId).orderByHistoricTaskInstanceEndTime()
								.desc();
						List<HistoricTaskInstance> tasks = historicTaskInstanceQuery.list();
						// At least two historic entries are needed; with one entry there is no
						// earlier step to take back.
						if (tasks != null && tasks.size() > 1) {
							HistoricTaskInstance previousTask = tasks.get(1);
							if (previousTask != null) {
								BpmnTaskExtend extend = new BpmnTaskExtend();
								extend.setProcessDefinitionId(definitionId);
								extend.setTaskKey(previousTask.getTaskDefinitionKey());
								extend = taskExtendDao.selectTaskExtendByProDefIdAndTaskKey(extend);
								// The previous step must allow revoking, must have ended with
								// delete reason completed, and must have been done by this user;
								// for example, if u1 completed draft and the instance is now at
								// review, u1 passes this check.
								if (extend != null && extend.isToBeRevoked() && "completed".equals(previousTask.getDeleteReason()) && userId.equals(previousTask.getAssignee())) {
									HistoricTaskInstance latestTask = tasks.get(0);
									String taskDefinitionKey = task.getTaskDefinitionKey();
									// Also requires the latest historic entry to be the current
									// task's definition, so the revoke only undoes a single step
									// that has not moved on.
									if (latestTask != null && latestTask.getTaskDefinitionKey().equals(taskDefinitionKey)) {
										BpmnProcess p = new BpmnProcess();
										p.setProcessInstanceId(processInstanceId);
										p.setProcessDefinitionKey(processDefinitionKey);
										p.setProcessDefinitionId(definitionId);
										p.setTaskId(task.getId());
										p.setId("revoke");
										p.setName("撤回");
										// Type 8 is handled by jumpTask with the isRevoke flag.
										p.setType(8);
										processes.add(p);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 添加子任务及自定义按钮
	 *
	 * @param processes List<BpmnProcess>
	 * @param task Task
	 * @param processDefinitionKey String
	 * @param extend BpmnTaskExtend
	 */
	private final void addSubTaskAndButtonProcesses(List<BpmnProcess> processes, Task task, String processDefinitionKey, BpmnTaskExtend extend) {
		// Without an extension row neither sub-task nor button actions exist.
		if (extend != null) {
			if (extend.isCreateSubTask()) {
				BpmnProcess p = new BpmnProcess();
				p.setName("子任务");
				// The sub-task action (type 3) has no id and no definition id, only instance and
				// task ids.
				p.setType(3);
				p.setProcessInstanceId(task.getProcessInstanceId());
				p.setProcessDefinitionKey(processDefinitionKey);
				p.setTaskId(task.getId());
				processes.add(p);
			}
			if (extend.getCustomButton() != null && extend.getCustomButton().length() > 0) {
				// The separator comes from JsonUtil.decodeString; each piece is a button key, and
				// the DAO returns one row per matching button.
				String[] buttonKeys = extend.getCustomButton().split(JsonUtil.decodeString("-"));
				for (BpmnCustomButton button : customButtonDao.selectCustomButtonsByButtonKey(buttonKeys)) {
					// Button actions (type 5) carry only name and key, with no task or instance
					// id, so callers identify them by id.
					BpmnProcess p = new BpmnProcess();
					p.setName(button.getButtonName());
					p.setType(5);
					p.setId(button.getButtonKey());
					processes.add(p);
				}
			}
		}
	}

	/**
	 * @param transition PvmTransition
	 * @param userId String
	 * @return boolean
	 */
	private final boolean isTransitionAllowed(PvmTransition transition, String userId) {
		// Reads the sequence identity rows for this transition, keyed by definition id and
		// sequence key.
		String proDefId = transition.getProcessDefinition().getId();
		String id = transition.getId();
		Map<String, Object> nodeMap = new HashMap<String, Object>();
		nodeMap.put("processDefinitionId", proDefId);
		nodeMap.put("sequenceKey", id);
		// 查询人员
		List<BpmnSequenceIdentityLink> list = sequenceIdentityLinkDao.selectSequenceIdentityByIdAndKey(nodeMap);
		// Defaults to true, so a transition with no identity rows, or only rows with neither user
		// nor group, is open to everyone.
		boolean userIdMatch = true;
		IdentityService identityService = processEngine.getIdentityService();
		UserQuery userQuery = identityService.createUserQuery();
		// The first matching row sets true and stops the loop; a non-matching row sets false. The
		// result is therefore true only if no usable rows exist or some row matches. Example: rows
		// u2 then group g containing u1 give true for u1; rows u2 and u3 give false.
		for (BpmnSequenceIdentityLink link : list) {
			String user = link.getUserId();
			String group = link.getGroupId();
			if (user == null && group == null) {
				continue;
			}
			if (group != null) {
				// The same UserQuery is reused; each call replaces its group and user filters, and
				// a non-null single result means userId is a member of the group.
				if (userQuery.memberOfGroup(group).userId(userId).singleResult() == null) {
					userIdMatch = false;
				} else {
					userIdMatch = true;
					break;
				}
			} else {
				if (userId.equals(user)) {
					userIdMatch = true;
					break;
				} else {
					userIdMatch = false;
				}
			}

		}
		return userIdMatch;
	}

	/**
	 * @param processDefinitionQuery ProcessDefinitionQuery
	 * @param userId String
	 * @return ProcessResult<List<BpmnProcess>>
	 */
	private final ProcessResult<List<BpmnProcess>> queryStartableProcess(
			ProcessDefinitionQuery processDefinitionQuery, String userId) {
		ProcessResult<List<BpmnProcess>> result = new ProcessResult<List<BpmnProcess>>();
		List<BpmnProcess> processes = new ArrayList<>();

		// Further narrows the given query to definitions the user may start; the object passed in
		// is changed as well.
		processDefinitionQuery = processDefinitionQuery.startableByUser(userId);
		if (processDefinitionQuery.count() > 0) {
			// Assumes at most one definition remains; Activiti's singleResult throws if several
			// match.
			ProcessDefinition processDefinition = processDefinitionQuery.singleResult();
			BpmnProcess p = new BpmnProcess();
			p.setName("启动");
			// Type 1 is the start action; runBpmnProcess sends type 1 to startProcess with this
			// definition id.
			p.setType(1);
			p.setProcessDefinitionKey(processDefinition.getKey());
			p.setProcessDefinitionId(processDefinition.getId());
			processes.add(p);
		}

		result.setResult(processes);
		result.setSuccess(true);
		result.setMessage(JsonUtil.decodeString(""));
		return result;
	}

	@Override
	public ProcessResult<String> runBpmnProcess(BpmnExecutionInfo info, BpmnProcess process) {
		ProcessResult<String> result = null;
		// Type 1 starts a new instance; every other type goes to executeTask, which splits further
		// by type.
		if (process.getType() == 1) {
			result = startProcess(info, process.getProcessDefinitionId());
		} else {
			result = executeTask(info, process);
		}
		
		return result;
	}

	@Override
	public ProcessResult<List<BpmnTicket>> runBpmnProcessWithNextTask(BpmnExecutionInfo info, BpmnProcess process) {
		ProcessResult<List<BpmnTicket>> result= new ProcessResult<List<BpmnTicket>>();
		// Starting returns tickets for the first tasks; other types run executeTask and then list
		// the instance's tasks.
		if (process.getType() == 1) {
			result = startProcessAndListTasks(info, process.getProcessDefinitionId());
		} else {
			ProcessResult<String> processResult = executeTask(info, process);
			if (processResult.isSuccess()) {
				// 填充流程状态
				List<Task> tasks = processEngine.getTaskService().createTaskQuery()
										.processInstanceId(process.getProcessInstanceId())
										.list();
				List<BpmnTicket> tickets = new ArrayList<BpmnTicket>();
				for (Task t : tasks) {
					BpmnTicket ticket = new BpmnTicket();
					ticket.setBpmnType(info.getBpmnType());
					ticket.setStateKey(t.getTaskDefinitionKey());
					ticket.setState(t.getName());
					ticket.setDescription(t.getDescription());
					ticket.setTicketId(info.getTicketId());
					tickets.add(ticket);
				}
				
				result.setSuccess(processResult.isSuccess());
				result.setMessage(processResult.getMessage());
				result.setResult(tickets);
			} else {
				// On failure the code and message are copied and no ticket list is set.
				result.setMessage(processResult.getMessage());
				result.setCode(processResult.getCode());
				result.setSuccess(processResult.isSuccess());
			}
			
		}
		return result;
	}
	
	@Override
	public ProcessResult<String> createBpmnProcess(BpmnExecutionInfo info) {
		ProcessResult<String> result;
		// Category and startable-user filters are applied before the template filter, so the count
		// below covers all three.
		ProcessDefinitionQuery processDefinitionQuery = processEngine.getRepositoryService()
				.createProcessDefinitionQuery().processDefinitionCategory(info.getBpmnType())
				.startableByUser(info.getUserId());
		new ActivitiHelper().filterProcessDefinitionQuery(
				info.getBpmnType(), processDefinitionQuery, templateDefDao);

		// Exactly one definition is expected to remain; singleResult would throw if several did.
		if (processDefinitionQuery.count() > 0) {
			result = startProcess(info, processDefinitionQuery.singleResult().getId());
		} else {
			result = new ProcessResult<String>();
			result.setCode(PRM.USER_WITH_NONE_STARTABLE_CODE);
			result.setMessage(PRM.USER_WITH_NONE_STARTABLE);
			result.setSuccess(false);
		}

		return result;
	}

	@Override
	public ProcessResult<List<BpmnTicket>> createBpmnProcessWithNextTask(BpmnExecutionInfo info) {
		ProcessResult<List<BpmnTicket>> result= new ProcessResult<List<BpmnTicket>>();
		ProcessDefinitionQuery processDefinitionQuery = processEngine.getRepositoryService().
							createProcessDefinitionQuery().processDefinitionCategory(info.getBpmnType());
		
		// Three checks in order, each with its own code: the category has no definitions, the user
		// can start none of them, none remains after the template filter.
		if (processDefinitionQuery.count() < 1) {
			result.setSuccess(false);
			result.setMessage(PRM.BPMN_TYPE_WITH_NONE_DEF);
			result.setCode(PRM.BPMN_TYPE_WITH_NONE_DEF_CODE);
		} else {
			processDefinitionQuery = processDefinitionQuery.startableByUser(info.getUserId());
			if (processDefinitionQuery.count() < 1) {
				result.setSuccess(false);
				result.setMessage(PRM.USER_WITH_NONE_STARTABLE);
				result.setCode(PRM.USER_WITH_NONE_STARTABLE_CODE);
			} else {
				new ActivitiHelper()
										.filterProcessDefinitionQuery(info.getBpmnType(), 
												processDefinitionQuery, templateDefDao);

				if (processDefinitionQuery.count() > 0) {
					// startProcessAndListTasks does not set the authenticated user before
					// starting, unlike startProcess.
					result = startProcessAndListTasks(info, processDefinitionQuery.singleResult().getId());
				} else {
					result.setSuccess(false);
					result.setMessage(PRM.BPMN_TYPE_WITH_NONE_STARTED_DEF);
					result.setCode(PRM.BPMN_TYPE_WITH_NONE_STARTED_DEF_CODE);
				}
			}
		}

		return result;
	}

	/**
	 * @param info BpmnExecutionInfo
	 * @param process BpmnProcess
	 * @return ProcessResult<String>
	 */
	private final ProcessResult<String> executeTask(BpmnExecutionInfo info, BpmnProcess process) {
		// Handles every action type except 1: type 6 claims, 7 and 8 jump back, and all others
		// complete the task.
		ProcessResult<String> result = new ProcessResult<String>();
		TaskService taskService = processEngine.getTaskService();
		int type = process.getType();
		String taskId = process.getTaskId();

		if (type == 6) {// 领取任务
			// Activiti's claim fails with an exception if the task is already claimed by another
			// user.
			taskService.claim(taskId, info.getUserId());
			result.setSuccess(true);
			result.setMessage(PRM.PROCESS_INST_RECEIVE_SUCCESS);
			return result;
		} else if (type == 8 || type == 7) {// 撤回任务、退回任务
			return jumpTask(info, process);
		} else {
			// resolveTaskType returns 1 for every input, so the branch below does not apply and
			// control falls through to the permission check.
			int nodeType = resolveTaskType(process.getTaskId());

			if (nodeType == 2) {
				result.setSuccess(true);
				result.setMessage(PRM.COUNTERSIGN_INST_COMPLETE_SUCCESS);
				return result;
			}
		}

		// Collects the user ids allowed on the task: direct user links, plus every member of each
		// linked group.
		Set<String> candidateUsers = new HashSet<>();

		// 堆该流程节点人员发送判断
		List<IdentityLink> identityLinks = taskService.getIdentityLinksForTask(process.getTaskId());

		for (IdentityLink idLink : identityLinks) {
			if (idLink.getUserId() != null) {
				candidateUsers.add(idLink.getUserId());
			}

			if (idLink.getGroupId() != null) {
				List<User> users = processEngine.getIdentityService().createUserQuery()
						.memberOfGroup(idLink.getGroupId()).list();
				if (users != null) {
					for (User currentUser : users) {
						candidateUsers.add(currentUser.getId());
					}
				}
			}
		}

		// The check is skipped for the workflow admin (compared ignoring case) and for tasks with
		// no candidates; otherwise userId must be in the set. For example, a task linked to group
		// g with members u1 and u2 rejects u3.
		if (!BpmnService.WORK_FLOW_ADMIN.equalsIgnoreCase(info.getUserId()) && (candidateUsers != null && candidateUsers.size() > 0)
				&& !candidateUsers.contains(info.getUserId())) {
			// 该节点人员列表中不存在当前登录用户
			result.setSuccess(false);
			result.setCode(PRM.PROCESS_INST_WITH_NONE_COMPLETEABLE_CODE);
			result.setMessage(PRM.PROCESS_INST_WITH_NONE_COMPLETEABLE);
			return result;
		}

		// 普通流处理
		String executionId = taskService.createTaskQuery().taskId(process.getTaskId())
				.singleResult().getExecutionId();

		// Rows from the runtime execution table; the loop below reads their processDefinitionId,
		// processInstanceId and activityId keys.
		List<Map<String, String>> values = actRuExecutionDao.selectPiIdAndActIdByExecutionId(executionId);
		Task task = taskService.createTaskQuery().executionId(executionId).singleResult();
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("processDefinitionId", task.getProcessDefinitionId());
		m.put("taskKey", task.getTaskDefinitionKey());
		// Looks up the extension with a map of definition id and task key; a null result means
		// normal handling.
		BpmnTaskExtend extend = taskExtendDao.selectTaskExtendByProDefIdAndTaskKey(m);
		// 构建执行参数,若需要外部参数,继承实现queryBpmnParam方法
		Map<String, Object> vars = buildExecutionVariables(info, process);
		// 执行方式当子任务时
		if (extend != null && extend.getTaskType() != null && extend.getTaskType().equals("4")) {
			Map<String, Object> variables = new HashMap<String, Object>();
			variables.put(JsonUtil.decodeString("crpnQxhj|a\u007fcddHl"), vars.get(JsonUtil.decodeString("crpnQxhj|a\u007fcddHl"))); // 设置执行人
			variables.put("userId", info.getUserId()); // 子流程设置执行人ID
			taskService.complete(process.getTaskId(), variables);
			result.setSuccess(true);
			result.setMessage(PRM.PROCESS_INST_COMPLETE_SUCCESS);
		} else {// 非子流程执行
			// Turns an opinion variable into a task comment and removes it before completion.
			executionPreAction(vars, taskService, info.getUserId(), process.getProcessInstanceId(), process.getTaskId());
			// 完成任务
			ActivityImpl activity = findTargetActivity(process);
			// 设置用户
			taskService.setAssignee(process.getTaskId(), info.getUserId());
			taskService.complete(process.getTaskId(), vars);
			// When the chosen transition leads into an activity whose id starts with subprocess,
			// each execution row is checked. If its activity has an outgoing transition to an
			// activity whose type equals the decoded value, the sub instance's own business key is
			// written back to its runtime and historic rows.
			if (activity.getId().startsWith("subprocess") && values != null) {// 当前节点活动为子流程
				for (Map<String, String> map : values) {
					ProcessDefinitionEntity entity = (ProcessDefinitionEntity) ((RepositoryServiceImpl) processEngine.
							getRepositoryService()).getDeployedProcessDefinition(map.get("processDefinitionId"));
					ProcessInstance subProcessInstance = processEngine.getRuntimeService()
							.createProcessInstanceQuery().processInstanceId(map.get("processInstanceId")).singleResult();
					List<ActivityImpl> activities = entity.getActivities();
					for (ActivityImpl act : activities) {// 取出子流程内下属节点，与普通流作比对，判断是否开始节点，若否则不执行
						if (act.getId().equals(map.get("activityId"))) {
							List<PvmTransition> sucTransitions = act.getOutgoingTransitions();
							for (PvmTransition tran : sucTransitions) {
								PvmActivity pvmActivity = tran.getDestination();
								if (JsonUtil.decodeString("tuaTwkfc|{").equals(pvmActivity.getProperty(JsonUtil.decodeString("uysg")))) {
									Map<String, String> businessKey = new HashMap<String, String>();
									businessKey.put("processInstanceId", map.get("processInstanceId"));
									businessKey.put("businessKey", subProcessInstance.getBusinessKey());
									actRuExecutionDao.updateBusinessKeybyInsID(businessKey);
									actHiProcinstDao.updateHiBusinessKeybyInsID(businessKey);
								}
							}
						}
					}
				}
			}
			// 判断当前节点活动是否为子流程
			if (activity.getId().startsWith("subprocess")) {
				String procInstanceId = process.getProcessInstanceId();
				Map<String, String> businessKey = new HashMap<String, String>();
				businessKey.put("processInstanceId", procInstanceId);
				businessKey.put("businessKey", info.getTicketId());
				actRuExecutionDao.updateBusinessKeybyInsID(businessKey);
				actHiProcinstDao.updateHiBusinessKeybyInsID(businessKey);
			}
			// Runs after completion so it can find the newly created task at the target activity.
			refreshTaskCandidates(process, activity, taskService);
			result.setSuccess(true);
			// 消息
			result.setMessage(PRM.PROCESS_INST_COMPLETE_SUCCESS);
		}

		return result;
	}

	/**
	 * @param process BpmnProcess
	 * @param activity ActivityImpl
	 * @param taskService TaskService
	 */
	private final void refreshTaskCandidates(BpmnProcess process, ActivityImpl activity, TaskService taskService) {
		// Looks for the new task whose definition key equals the target activity id; the first
		// match is used.
		List<Task> tasks = taskService.createTaskQuery().processInstanceId(process.getProcessInstanceId()).list();

		Task targetTask = null;
		for (Task task : tasks) {
			if (task.getTaskDefinitionKey().equals(activity.getId())) {
				targetTask = task;
				break;
			}
		}

		// With no such task (for example when the target is not a user task), the transition
		// variable is removed from the first execution listed, so an old choice does not persist.
		if (targetTask == null) {
			RuntimeService runtimeService = processEngine.getRuntimeService();
			ExecutionQuery executionQuery = runtimeService.createExecutionQuery().processInstanceId(process.getProcessInstanceId());
			List<Execution> exes = executionQuery.list();
			if (exes.size() > 0) {
				runtimeService.removeVariable(exes.get(0).getId(), JsonUtil.decodeString("crpnQxhj|a\u007fcddHl"));
			}
		} else {
			String targetTaskId = targetTask.getId();
			// Clears the transition variable from the new task so the next completion starts
			// without it.
			taskService.removeVariable(targetTaskId, JsonUtil.decodeString("crpnQxhj|a\u007fcddHl"));

			String variableGroup = String
					.valueOf(taskService.getVariable(targetTaskId, "candidateGroup"));
			String variableUser = String
					.valueOf(taskService.getVariable(targetTaskId, "candidateUser"));

			boolean needRefreshGroup = false;
			boolean needRefreshUser = false;
			// A non-empty candidateGroup variable is consumed (removed) and marks the group links
			// for replacement; candidateUser is handled the same way below.
			if (!"null".equals(variableGroup) && variableGroup.length() > 0) {
				taskService.removeVariable(targetTaskId, "candidateGroup");
				needRefreshGroup = true;
			} else {
				needRefreshGroup = false;
			}

			if (!"null".equals(variableUser) && variableUser.length() > 0) {
				taskService.removeVariable(targetTaskId,
						"candidateUser");
				needRefreshUser = true;
			} else {
				needRefreshUser = false;
			}

			if (needRefreshGroup || needRefreshUser) {
				List<IdentityLink> identityLinks = taskService.getIdentityLinksForTask(targetTaskId);
				// Stays -1 when a link has neither group nor user; otherwise it holds the row
				// count of the last delete for the debug log.
				int rows = -1;
				// Deletes all existing group and user links of the task, even if only one of the
				// two variables was set, so the new candidates fully replace the defaults.
				for (IdentityLink identityLink : identityLinks) {

					String group = identityLink.getGroupId();
					String user = identityLink.getUserId();

					if (group != null) {
						Map<String, String> linkParams = new HashMap<String, String>();
						linkParams.put("taskId", targetTaskId);
						linkParams.put("groupId", group);
						rows = actRuIdentityLinkDao.deleteCandidateGroup(linkParams);
					}

					if (user != null) {
						Map<String, String> linkParams = new HashMap<String, String>();
						linkParams.put("taskId", targetTaskId);
						linkParams.put("userId", user);
						rows = actRuIdentityLinkDao.deleteCandidateUser(linkParams);
					}
					logger.debug(JsonUtil.decodeString("") + rows);
				}
			
			}
			if (needRefreshGroup) {
				// The variables hold comma-separated ids; for example candidateUser u1,u2 adds u1
				// and u2 as candidate users.
				String[] groups = variableGroup.split(",");
				for (String group : groups) {
					taskService.addCandidateGroup(targetTaskId, group);
				}
			}
			if (needRefreshUser) {
				String[] users = variableUser.split(",");
				for (String user : users) {
					taskService.addCandidateUser(targetTaskId, user);
				}
			}
		}
	}

	/**
	 * @param vars Map<String, Object>
	 * @param taskService TaskService
	 * @param userId String
	 * @param procInstanceId String
	 * @param taskId String
	 */
	@Override
	public void executionPreAction(Map<String, Object> vars, TaskService taskService, String userId, String procInstanceId, String taskId) {
		// 判断参数中意见是否存在
		if (vars.containsKey(JsonUtil.decodeString("crpnHklknh\u007f"))) {
			// The opinion value is stored as text through String.valueOf.
			String action = String.valueOf(vars.get(JsonUtil.decodeString("crpnHklknh\u007f")));
			// Activiti records the comment under the authenticated user, so this must come before
			// addComment; the setting stays on the thread afterwards.
			processEngine.getIdentityService().setAuthenticatedUserId(userId);
			// Adds the comment to both the task and the process instance, with no comment type.
			taskService.addComment(taskId, procInstanceId, null, action);
			// 不将意见传递至流程引擎
			vars.remove(JsonUtil.decodeString("crpnHklknh\u007f"));
		}
	}

	/**
	 * @param info
	 *            BpmnExecutionInfo
	 * @param process
	 *            BpmnProcess
	 * @return Map<String, Object>
	 */
	private final Map<String, Object> buildExecutionVariables(BpmnExecutionInfo info, BpmnProcess process) {
		// The transition id goes in first, so queryBpmnParam can add to it or overwrite it; with
		// the default empty hook the map holds only that entry.
		Map<String, Object> vars = new HashMap<String, Object>();
		vars.put(JsonUtil.decodeString("crpnQxhj|a\u007fcddHl"), process.getId());
		// info.getVariable() is passed raw to the hook; parsing it is up to subclasses.
		queryBpmnParam(info.getVariable(), vars);
		return vars;
	}

	/**
	 * @param processInfo
	 *            String
	 * @param variables
	 *            Map<String, Object>
	 */
	@Override
	public void queryBpmnParam(String processInfo, Map<String, Object> variables) {

	}

	/**
	 * @param info
	 *            BpmnExecutionInfo
	 * @param bpmnId
	 *            String
	 * @return ProcessResult<String>
	 */
	private final ProcessResult<String> startProcess(BpmnExecutionInfo info, String bpmnId) {
		// Starts one instance of definition bpmnId with the ticket as business key, refusing if a
		// running one already exists.
		ProcessResult<String> result = new ProcessResult<String>();
		RuntimeService runtimeService = processEngine.getRuntimeService();

		// 一个具有唯一关键字的流程实例
		if (runtimeService.createProcessInstanceQuery().processInstanceBusinessKey(info.getTicketId())
				.processDefinitionId(bpmnId).count() > 0) {
			result.setMessage(PRM.PROCESS_INST_EXISTED);
			result.setCode(PRM.PROCESS_INST_EXISTED_CODE);
			result.setSuccess(false);
			return result;
		}
		// 构建启动参数,若需要外部参数,继承实现queryBpmnParam方法
		Map<String, Object> vars = buildStartVariables(info);
		// Activiti uses the authenticated user as the start user, so it must be set before
		// startProcessInstanceById.
		processEngine.getIdentityService().setAuthenticatedUserId(info.getUserId());
		ProcessInstance processInstance = runtimeService.startProcessInstanceById(bpmnId, info.getTicketId(), vars);
		if (processInstance != null) {
			// Looks for a single child execution of the new instance; Activiti's singleResult
			// throws if there are several.
			Execution execution = processEngine.getRuntimeService().createExecutionQuery()
					.parentId(processInstance.getId()).singleResult();
			// If the instance is waiting inside an activity whose id starts with subprocess, its
			// business key is written to the runtime and history tables directly.
			if (execution != null && execution.getActivityId().startsWith("subprocess")) {
				String procInstanceId = processInstance.getId();
				Map<String, String> businessKey = new HashMap<String, String>();
				businessKey.put("processInstanceId", procInstanceId);
				businessKey.put("businessKey", info.getTicketId());
				actRuExecutionDao.updateBusinessKeybyInsID(businessKey);
				// 设置历史表数据
				actHiProcinstDao.updateHiBusinessKeybyInsID(businessKey);
			}
			result.setMessage(PRM.PROCESS_INST_START_SUCCESS);
			result.setSuccess(true);
		} else {
			result.setMessage(PRM.PROCESS_INST_START_FALSE);
			result.setCode(PRM.PROCESS_INST_START_FALSE_CODE);
			result.setSuccess(false);
		}

		return result;
	}

	private final ProcessResult<List<BpmnTicket>> startProcessAndListTasks(BpmnExecutionInfo info, String bpmnId) {
		// Same duplicate check and start as startProcess, but it returns the first tasks as
		// tickets and neither sets the start user nor rewrites business keys.
		ProcessResult<List<BpmnTicket>> result= new ProcessResult<List<BpmnTicket>>();
		RuntimeService runtimeService = processEngine.getRuntimeService();

		// 一个具有唯一关键字的流程实例
		if (runtimeService.createProcessInstanceQuery().processInstanceBusinessKey(info.getTicketId())
				.processDefinitionId(bpmnId).count() > 0) {
			result.setMessage(PRM.PROCESS_INST_EXISTED);
			result.setCode(PRM.PROCESS_INST_EXISTED_CODE);
			result.setSuccess(false);
			return result;
		}
		
		// 构建启动参数,若需要外部参数,继承实现queryBpmnParam方法
		Map<String, Object> vars = buildStartVariables(info);
		// Uses the same hook-built variables as startProcess.
		ProcessInstance processInstance = runtimeService.startProcessInstanceById(bpmnId, info.getTicketId(), vars);
		List<BpmnTicket> tickets = new ArrayList<BpmnTicket>();
		if (processInstance != null) {
			// 填充流程状态
			List<Task> tasks = processEngine.getTaskService().createTaskQuery()
									.processInstanceId(processInstance.getProcessInstanceId()).list();
			// One ticket per active task; the ticket id is the business key, not the task id.
			for (Task t : tasks) {
				BpmnTicket ticket = new BpmnTicket();
				ticket.setBpmnType(info.getBpmnType());
				ticket.setStateKey(t.getTaskDefinitionKey());
				ticket.setState(t.getName());
				ticket.setDescription(t.getDescription());
				ticket.setTicketId(info.getTicketId());
				tickets.add(ticket);
			}
			result.setResult(tickets);
			result.setMessage(PRM.PROCESS_INST_START_SUCCESS);
			result.setSuccess(true);
		} else {
			result.setMessage(PRM.PROCESS_INST_START_FALSE);
			result.setCode(PRM.PROCESS_INST_START_FALSE_CODE);
			result.setSuccess(false);
		}
		return result;
	}

	/**
	 * @param info BpmnExecutionInfo
	 * @return Map<String, Object>
	 */
	private final Map<String, Object> buildStartVariables(BpmnExecutionInfo info) {
		// Contains only what queryBpmnParam adds, so it is empty unless a subclass fills it.
		Map<String, Object> vars = new HashMap<String, Object>();

		queryBpmnParam(info.getVariable(), vars);

		return vars;
	}

	
	@Override
	public ProcessResult<List<BpmnSequenceExtend>> queryBpmnPreAction(BpmnExecutionInfo info, BpmnProcess process) {
		// Both values come from the chosen action: the definition id and the transition id.
		String proDefId = process.getProcessDefinitionId();
		String id = process.getId();
		Map<String, String> map = new HashMap<String, String>();
		map.put("processDefinitionId", proDefId);
		map.put("sequenceKey", id);
		List<BpmnSequenceExtend> list = sequenceExtendDao.selectBpmnSequencesByIdAndKey(map);

		// Each row is enriched in place with the next step's candidates before being returned.
		for (BpmnSequenceExtend sequenceExtend : list) {
			fillSequenceCandidates(sequenceExtend, process);
		}
		ProcessResult<List<BpmnSequenceExtend>> result = new ProcessResult<List<BpmnSequenceExtend>>();
		result.setResult(list);
		result.setSuccess(true);
		return result;
	}
	
	/**
	 * 填充下一环节的候选人员和候选组
	 * @param sequenceExtend
	 * @param process
	 */
	private final void fillSequenceCandidates(BpmnSequenceExtend sequenceExtend, BpmnProcess process) {
		// Applies only to sequence type 2 rows flagged for user or group selection; other rows are
		// returned unchanged.
		if ((sequenceExtend.isCandidateUsers() || sequenceExtend.isCandidateGroups())
				&& sequenceExtend.getSequenceType().equals("2")) {
			// 查询下级节点信息
			ActivityImpl activity = findTargetActivity(process);
			// Assumes the transition leads to a user task; another activity type would fail this
			// cast.
			UserTaskActivityBehavior activityBehavior = (UserTaskActivityBehavior) activity.getActivityBehavior();
			if (sequenceExtend.isCandidateUsers()) {
				// 当下级节点为需选择人员
				sequenceExtend.setCandidateUser(joinCandidateUserIds(activityBehavior));
				sequenceExtend.setCandidateGroup(joinCandidateGroupIds(activityBehavior));
			} else if (sequenceExtend.isCandidateGroups()) {
				sequenceExtend.setCandidateGroup(joinCandidateGroupIds(activityBehavior));
			}
		}
	}

	/**
	 * Joins the raw expression texts with commas without evaluating them; for example u1 and
	 * ${manager} give u1,${manager}. An empty set gives an empty string.
	 */
	private final String joinCandidateUserIds(UserTaskActivityBehavior activityBehavior) {
		Set<Expression> userExpressions = activityBehavior.getTaskDefinition().getCandidateUserIdExpressions();

		StringBuffer buf = new StringBuffer();
		for (Expression expression : userExpressions) {
			if (buf.length() > 0) {
				buf.append(",");
			}
			buf.append(expression.getExpressionText());
		}
		return buf.toString();
	}

	/**
	 * Same joining as joinCandidateUserIds, for the candidate group expressions.
	 */
	private final String joinCandidateGroupIds(UserTaskActivityBehavior activityBehavior) {
		Set<Expression> groupExpressions = activityBehavior.getTaskDefinition().getCandidateGroupIdExpressions();
		StringBuffer buf = new StringBuffer();
		for (Expression expression : groupExpressions) {
			if (buf.length() > 0) {
				buf.append(",");
			}
			buf.append(expression.getExpressionText());
		}
		return buf.toString();
	}
	
	private final ActivityImpl findTargetActivity(BpmnProcess process) {
		// process.getId() must name an outgoing transition of the task's current activity;
		// otherwise findOutgoingTransition finds nothing and the chained call fails.
		return (ActivityImpl) queryCurrentPvmActivity(process).findOutgoingTransition(process.getId()).getDestination();
	}
	
	@Override
	public PvmActivity queryCurrentPvmActivity(BpmnProcess process) {
		// Requires an active task with the given id; a completed task makes this lookup fail.
		Task task = processEngine.getTaskService().createTaskQuery().taskId(process.getTaskId())
				.singleResult();

		Execution execution = processEngine.getRuntimeService().createExecutionQuery()
				.executionId(task.getExecutionId()).singleResult();

		// Uses the action's definition id, which must match the definition that the execution
		// runs.
		ReadOnlyProcessDefinition processDefinition = ((RepositoryServiceImpl) processEngine
				.getRepositoryService()).getDeployedProcessDefinition(process.getProcessDefinitionId());

		return processDefinition.findActivity(execution.getActivityId());
	}

	@Override
	public ProcessResult<String> createSubTask(BpmnSubTask subTask) {
		TaskService taskService = processEngine.getTaskService();
		// A standalone task not linked to any process instance, tied to its parent only through
		// the parent task id.
		Task task = taskService.newTask();
		task.setParentTaskId(subTask.getParentTaskId());
		task.setAssignee(subTask.getSubTaskAssignee());
		task.setOwner(subTask.getSubTaskOwner());
		task.setName(subTask.getSubTaskName());
		taskService.saveTask(task);
		// 持久化子任务
		subTask.setTaskId(task.getId());
		subTaskDao.insertBpmnSubTask(subTask);
		ProcessResult<String> result = new ProcessResult<String>();
		result.setMessage(JsonUtil.decodeString(""));
		result.setSuccess(true);
		return result;
	}

	@Override
	public ProcessResult<Map<String, List<BpmnSubTask>>> queryBpmnSubTask(BpmnExecutionInfo info) {
		final String userId = info.getUserId();
		final String bpmnType = info.getBpmnType();
		final String ticketId = info.getTicketId();
		// Groups sub-tasks by the name of their parent task; two parent tasks with the same name
		// share one key, and the later one replaces the earlier.
		Map<String, List<BpmnSubTask>> groups = new HashMap<String, List<BpmnSubTask>>();
		ProcessResult<Map<String, List<BpmnSubTask>>> result = new ProcessResult<Map<String,List<BpmnSubTask>>>();
		RepositoryServiceImpl repositoryService = (RepositoryServiceImpl) processEngine
				.getRepositoryService();
		RuntimeService runtimeService = processEngine.getRuntimeService();
		TaskService taskService = processEngine.getTaskService();
		List<ProcessDefinition> list = repositoryService.createProcessDefinitionQuery()
				.processDefinitionCategory(bpmnType).list();
		ProcessInstanceQuery processInstanceQuery = runtimeService.createProcessInstanceQuery()
				.processInstanceBusinessKey(ticketId);

		ProcessInstance processInstance = null;
		// Same first-match search by category and ticket as queryBpmnState.
		for (ProcessDefinition processDef : list) {
			// 过滤启动流程
			processInstance = processInstanceQuery.processDefinitionId(processDef.getId()).singleResult();

			if (processInstance != null) {
				break;
			}
		}
		if (processInstance == null) {
			// With no running instance an empty map is returned and success is left at its
			// default.
			result.setResult(groups);
			return result;
		} // 还未创建流程
		// 查询该流程中所有未结束的普通节点
		List<Task> tasks = taskService.createTaskQuery().processInstanceId(processInstance.getId()).list();
		if (tasks != null && tasks.size() > 0) {
			for (Task task : tasks) {
				List<BpmnSubTask> subTasks = querySubTasks(task.getId(), userId);
				if (subTasks != null && subTasks.size() > 0) {
					groups.put(task.getName(), subTasks);
				}
			}
		}
		result.setResult(groups);
		result.setSuccess(true);
		return result;
	}

	/**
	 * 始终返回普通任务类型
	 *
	 * @param type
	 *            String
	 * @return int
	 */
	private final int resolveTaskType(String type) {
		// The argument passed in is a task id and is not read.
		return 1;
	}

	/**
	 * @param parentTaskId
	 *            String
	 * @param userId
	 *            String
	 * @return List<BpmnSubTask>
	 */
	private final List<BpmnSubTask> querySubTasks(String parentTaskId, String userId) {
		List<BpmnSubTask> subTaskList = new ArrayList<>();
		// 查询历史任务
		List<HistoricTaskInstance> hisTasks = processEngine.getHistoryService().createHistoricTaskInstanceQuery()
				.taskParentTaskId(parentTaskId).list();
		if (hisTasks != null && hisTasks.size() > 0) {
			for (HistoricTaskInstance hisTask : hisTasks) {
				BpmnSubTask subTask = new BpmnSubTask();
				subTask.setParentTaskId(parentTaskId);
				subTask.setSubTaskAssignee(hisTask.getAssignee());
				subTask.setSubTaskName(hisTask.getName());
				subTask.setSubTaskOwner(hisTask.getOwner());
				subTask.setTaskId(hisTask.getId());
				// 设置当前子任务是否可执行
				if (userId.equals(hisTask.getAssignee()) && !"completed".equals(hisTask.getDeleteReason())) {
					subTask.setIsExecution("true");
				} else {
					subTask.setIsExecution("false");
				}
				// Only the proxy flag is taken from the stored record; all other fields come from
				// history.
				BpmnSubTask dbSubTask = subTaskDao.selectBpmnSubTask(subTask.getTaskId());
				if (dbSubTask != null) {
					subTask.setIsProxy(dbSubTask.getIsProxy());
				}
				subTaskList.add(subTask);
			}
		}
		return subTaskList;
	}

	@Override
	public ProcessResult<String> exeSubTask(BpmnSubTask subTask) {
		// Completes by task id only, with no check on who calls.
		processEngine.getTaskService().complete(subTask.getTaskId());
		ProcessResult<String> result = new ProcessResult<String>();
		result.setMessage(PRM.PROCESS_INST_COMPLETE_SUCCESS);
		result.setSuccess(true);
		return result;
	}

	/**
	 * @param info
	 *            BpmnExecutionInfo
	 * @param process
	 *            BpmnProcess
	 * @return final ProcessResult<String>
	 */
	private final ProcessResult<String> jumpTask(BpmnExecutionInfo info, BpmnProcess process) {
		// Moves the instance back to the step before the latest one in history, for return (type
		// 7) and revoke (type 8).
		ProcessResult<String> result = new ProcessResult<String>();
		// 查询上一步骤
		HistoricTaskInstanceQuery taskQuery = processEngine.getHistoryService()
				.createHistoricTaskInstanceQuery()
				.processInstanceBusinessKey(info.getTicketId())
				.processDefinitionId(process.getProcessDefinitionId())
				.orderByHistoricTaskInstanceEndTime()
				.desc();
		// Historic tasks for this ticket and definition, ordered by end time descending.
		List<HistoricTaskInstance> tasks = taskQuery.list();
		int type = process.getType();
		// 需要至少两条历史任务才能确定上一步骤
		if (tasks == null || tasks.size() < 2) {
			// 撤回提示
			if (type == 8) {
				result.setCode(PRM.PROCESS_INST_WITH_NONE_REVOKE_TASK_CODE);
				result.setMessage(PRM.PROCESS_INST_WITH_NONE_REVOKE_TASK);
			} else if (type == 7) {
				result.setCode(PRM.PROCESS_INST_WITH_NONE_RETURN_TASK_CODE);
				result.setMessage(PRM.PROCESS_INST_WITH_NONE_RETURN_TASK);
			}
			result.setSuccess(false);

			return result;
		} else {
			// 获取历史任务数据
			HistoricTaskInstance previousTask = tasks.get(1);
			String taskKey = previousTask.getTaskDefinitionKey();
			// RepositoryService's getProcessDefinition returns the engine's definition entity,
			// which can be cast to read activities.
			ReadOnlyProcessDefinition processDefinition = (ReadOnlyProcessDefinition) processEngine
					.getRepositoryService().getProcessDefinition(process.getProcessDefinitionId());
			ActivityImpl targetActivity = (ActivityImpl) processDefinition.findActivity(taskKey);

			TaskService taskService = processEngine.getTaskService();
			Task currentTask = taskService.createTaskQuery().taskId(process.getTaskId()).singleResult();
			Map<String, Object> args = new HashMap<String, Object>();
			// The flag tells the process that this arrival comes from a return or revoke; it is
			// removed again from the new task below.
			if (type == 7) {
				args.put("isReturn", true);
			} else if (type == 8) {// 撤回任务
				args.put("isRevoke", true);
			}
			// 设置用户
			taskService.setAssignee(currentTask.getId(), info.getUserId());
			TaskServiceImpl taskServiceImpl = (TaskServiceImpl) processEngine.getTaskService();
			ActivityImpl sourceActivity = (ActivityImpl) processDefinition
					.findActivity(currentTask.getTaskDefinitionKey());
			// JumpTaskCmd runs through the engine's command executor so the move happens inside an
			// engine command context, from the current execution to the target activity.
			taskServiceImpl.getCommandExecutor()
					.execute(new JumpTaskCmd(currentTask.getExecutionId(), targetActivity, args, sourceActivity));
			// Assumes exactly one active task at the target key; if none exists the flag removal
			// is skipped.
			Task task = taskService.createTaskQuery().processInstanceId(currentTask.getProcessInstanceId())
					.taskDefinitionKey(taskKey).singleResult();
			if (task != null) {
				if (type == 7) {
					taskService.removeVariable(task.getId(), "isReturn");
				} else if (type == 8) {// 撤回任务
					taskService.removeVariable(task.getId(), "isRevoke");
				}
			}
			// Success is reported whenever the jump ran; the message depends on the type.
			result.setSuccess(true);
			if (type == 7) {
				result.setMessage(PRM.PROCESS_INST_RETURN_SUCCESS);
			} else if (type == 8) {// 撤回任务
				result.setMessage(PRM.PROCESS_INST_REVOKE_SUCCESS);
			}
			return result;
		}
	}

}
