/*
 * Builds ordered lists of path entries that show how a ticket's process instances moved through
 * their activities, using the repository, history, runtime, task and identity services of the
 * injected Activiti engine. Each public query first selects the process definitions whose category
 * equals the info's bpmnType, then finds instances whose business key equals its ticketId.
 * queryBpmnPath and queryBpmnAllPath walk the historic activities of each instance in a fixed
 * order and turn them into BpmnPath entries through buildActivityPath. They resolve the assignee's
 * display name and use findTransition to label each entry with the flow toward the following
 * activity. queryBpmnHisNod instead reads a running instance and returns only the historic tasks
 * that come before the earliest current task; setProcessEngine must be called before any query.
 */
package com.hq.bpmn.processinstance.service.impl;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.processinstance.bean.BpmnExecutionInfo;
import com.hq.bpmn.processinstance.bean.BpmnPath;
import com.hq.bpmn.processinstance.service.BpmnPathService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.activiti.engine.HistoryService;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.TaskService;
import org.activiti.engine.history.HistoricActivityInstance;
import org.activiti.engine.history.HistoricActivityInstanceQuery;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.history.HistoricProcessInstanceQuery;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.identity.User;
import org.activiti.engine.identity.UserQuery;
import org.activiti.engine.impl.RepositoryServiceImpl;
import org.activiti.engine.impl.pvm.PvmTransition;
import org.activiti.engine.impl.pvm.ReadOnlyProcessDefinition;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.repository.ProcessDefinitionQuery;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.runtime.ProcessInstanceQuery;
import org.activiti.engine.task.Comment;
import org.activiti.engine.task.Task;
import org.apache.commons.lang.ObjectUtils;
import org.apache.log4j.Logger;

/**
 * 流程的历史回溯,根据流程的业务ID查询当前流程的每一个环节的流转路径
 *
 */
public class BpmnPathServiceImpl implements BpmnPathService {
	
	public Logger logger = Logger.getLogger(BpmnPathServiceImpl.class);

	/**
	 * Every method dereferences this engine, so it has to be set through setProcessEngine before
	 * the first call.
	 */
	private ProcessEngine processEngine;

	public void setProcessEngine(ProcessEngine processEngine) {
		this.processEngine = processEngine;
	}

	/**
	 * 由历史任务生成流转路径
	 * @param ht
	 * @return
	 */
	private final BpmnPath buildTaskPath(HistoricTaskInstance ht) {
		// Copies identity, timing, assignee and comment data from one historic task; within this
		// class only queryBpmnHisNod uses it.
		TaskService taskService = processEngine.getTaskService();
		// The same decoded pattern is used in buildActivityPath, so task entries and activity
		// entries format their times alike.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(JsonUtil.decodeString("zy|{*IL+mn+DE8dc+cb"));
		BpmnPath bpmnPath = new BpmnPath();
		bpmnPath.setProcInstId(ht.getProcessInstanceId());
		bpmnPath.setTaskKey(ht.getTaskDefinitionKey());
		bpmnPath.setTaskId(ht.getId());
		bpmnPath.setTaskName(ht.getName());
		bpmnPath.setAssignee(ht.getAssignee());
		bpmnPath.setStartTime(simpleDateFormat.format(ht.getStartTime()));
		// An unfinished task has no end time, so the end field gets the decoded default instead of
		// a formatted date.
		bpmnPath.setEndTime(ht.getEndTime() == null ? JsonUtil.decodeString("")
				: simpleDateFormat.format(ht.getEndTime()));
		// A null duration, as the engine reports for unfinished tasks, is stored as -1, so
		// consumers can test for a negative value instead of null.
		bpmnPath.setDurationInMillis(ht.getDurationInMillis() == null ? -1
				: ht.getDurationInMillis());
		List<Comment> comments = taskService.getTaskComments(ht.getId());
		// The comment text is copied only when exactly one comment exists; with zero or several
		// comments the entry has no comment.
		if (comments.size() == 1) {
			bpmnPath.setComment(comments.get(0).getFullMessage());
		}
		return bpmnPath;
	}
	
	/**
	 * Returns entries only for activities whose type equals the decoded constant below or is
	 * endEvent; other activity types are skipped, but the flow lookup still targets the
	 * immediately following history entry, even when that entry is of a skipped type.
	 */
	@Override
	public ProcessResult<List<BpmnPath>> queryBpmnPath(BpmnExecutionInfo bpmnInfo) {
		ProcessResult<List<BpmnPath>> result = new ProcessResult<List<BpmnPath>>();
		List<BpmnPath> list = new ArrayList<BpmnPath>();
		// The cast to RepositoryServiceImpl is needed for getDeployedProcessDefinition, which
		// gives the parsed model whose activities carry outgoing transitions.
		RepositoryServiceImpl repositoryService = (RepositoryServiceImpl) processEngine.getRepositoryService();
		ProcessDefinitionQuery pDQuery = repositoryService
				.createProcessDefinitionQuery();
		// Every definition in the category is visited in list order, so a ticket with instances
		// under several definition versions contributes entries from each of them.
		List<ProcessDefinition> listProcessDefinition = pDQuery
				.processDefinitionCategory(bpmnInfo.getBpmnType()).list();
		UserQuery createUserQuery = processEngine.getIdentityService().createUserQuery();
		
		// [1] 依次查询流程
		HistoryService historyService = processEngine.getHistoryService();
		// The business-key filter is fixed here; the loop below changes only the definition id on
		// this query.
		HistoricProcessInstanceQuery hpiq = historyService
				.createHistoricProcessInstanceQuery().processInstanceBusinessKey(bpmnInfo.getTicketId());
		HistoricActivityInstanceQuery hai = historyService.createHistoricActivityInstanceQuery() ;
		List<HistoricProcessInstance> historicProcessInstances = null;
		List<HistoricActivityInstance> historyActivitys = null;

		for (ProcessDefinition processDefinition : listProcessDefinition) {
			historicProcessInstances = hpiq.processDefinitionId(
					processDefinition.getId()).orderByProcessInstanceStartTime()
					.asc().list();

			// A definition with no matching instance is skipped before its deployed model is
			// loaded.
			if (historicProcessInstances.size() == 0) {
				continue;
			}
			ReadOnlyProcessDefinition actProcDef = repositoryService
					.getDeployedProcessDefinition(processDefinition.getId());
			for (HistoricProcessInstance historicProcessInstance : historicProcessInstances) {
				// 排序！！
				historyActivitys = hai.processInstanceId(
						historicProcessInstance.getId())
						.orderByHistoricActivityInstanceStartTime().asc()
						.orderByHistoricActivityInstanceEndTime().asc()
						.orderByHistoricActivityInstanceId().asc()
						.list();

				// The entry at i+1 in this start/end/id-sorted list is treated as the successor of
				// entry i; the last entry has no successor and so gets no sequence name or key.
				for (int i = 0; i < historyActivitys.size(); i++) {
					HistoricActivityInstance historicActivityInstance = historyActivitys
							.get(i);
					if (historicActivityInstance.getActivityType().equals(JsonUtil.decodeString("vshrQevm"))) {
						BpmnPath path = buildActivityPath(historicActivityInstance);
						// An entry without an assignee, or with a user id that the identity
						// service does not know, keeps a null assignee name.
						if (path.getAssignee() != null) {
							User user = createUserQuery.userId(path.getAssignee())
							.singleResult();
							if (user != null) {
								path.setAssigneeName(user.getFirstName());
							}
						}
						if (i != historyActivitys.size() - 1) {
							PvmTransition p = findTransition(
									historicActivityInstance, historyActivitys
									.get(i + 1), actProcDef);
							if (p != null) {
								// The transition property under the decoded key becomes the
								// sequence name; ObjectUtils.toString turns a missing property
								// into an empty string rather than null.
								path.setSequenceName(ObjectUtils.toString(p.getProperty(JsonUtil.decodeString("oapg"))));
								path.setSequenceKey(p.getId());
							}
						}
						list.add(path);
					} else if (historicActivityInstance.getActivityType()
							.equals("endEvent")) {
						// End events are added without the assignee-name lookup; their flow lookup
						// follows the same successor rule as the branch above.
						BpmnPath path = buildActivityPath(historicActivityInstance);
						if (i != historyActivitys.size() - 1) {
							PvmTransition p = findTransition(
									historicActivityInstance, historyActivitys
									.get(i + 1), actProcDef);
							if (p != null) {
								path.setSequenceName(ObjectUtils.toString(p.getProperty(JsonUtil.decodeString("oapg"))));
								path.setSequenceKey(p.getId());
							}
						}
						list.add(path);
					}
				}
			}
		}
		// Success is reported even when no definition or instance matched, and the list is then
		// empty.
		result.setResult(list);
		result.setSuccess(true);
		return result;
	}
	
	
	/**
	 * 查询流程所有环节的流转路径
	 * @param bpmnInfo
	 * @return
	 */
	@Override
	public ProcessResult<List<BpmnPath>> queryBpmnAllPath(BpmnExecutionInfo bpmnInfo){
		// Unlike queryBpmnPath, every historic activity becomes an entry whatever its type, and
		// all of them go through the assignee-name lookup.
		ProcessResult<List<BpmnPath>> result = new ProcessResult<List<BpmnPath>>();
		List<BpmnPath> list = new ArrayList<BpmnPath>();
		RepositoryServiceImpl repositoryService = (RepositoryServiceImpl) processEngine.getRepositoryService();
		ProcessDefinitionQuery pDQuery = repositoryService
				.createProcessDefinitionQuery();
		List<ProcessDefinition> listProcessDefinition = pDQuery
				.processDefinitionCategory(bpmnInfo.getBpmnType()).list();
		UserQuery createUserQuery = processEngine.getIdentityService().createUserQuery();
		
		// [1] 依次查询流程
		HistoryService historyService = processEngine.getHistoryService();
		HistoricProcessInstanceQuery hpiq = historyService
				.createHistoricProcessInstanceQuery().processInstanceBusinessKey(bpmnInfo.getTicketId());
		HistoricActivityInstanceQuery hai = historyService.createHistoricActivityInstanceQuery() ;
		List<HistoricProcessInstance> historicProcessInstances = null;
		List<HistoricActivityInstance> historyActivitys = null;

		for (ProcessDefinition processDefinition : listProcessDefinition) {
			historicProcessInstances = hpiq.processDefinitionId(
					processDefinition.getId()).orderByProcessInstanceStartTime()
					.asc().list();

			if (historicProcessInstances.size() == 0) {
				continue;
			}
			ReadOnlyProcessDefinition actProcDef = repositoryService
					.getDeployedProcessDefinition(processDefinition.getId());
			for (HistoricProcessInstance historicProcessInstance : historicProcessInstances) {
				// 排序！！
				historyActivitys = hai.processInstanceId(
						historicProcessInstance.getId())
						.orderByHistoricActivityInstanceStartTime().asc()
						.orderByHistoricActivityInstanceEndTime().asc()
						.orderByHistoricActivityInstanceId().asc()
						.list();

				for (int i = 0; i < historyActivitys.size(); i++) {
					HistoricActivityInstance historicActivityInstance = historyActivitys
							.get(i);
					BpmnPath path = buildActivityPath(historicActivityInstance);
					
					// 该类型环节的处理人取流程发起人
					if(JsonUtil.decodeString("tvdrqAqcg~").equals(historicActivityInstance.getActivityType())){
						// For the activity type matched above, the assignee is replaced by the
						// instance's start user; singleResult expects exactly one historic
						// instance for the id.
						String startUser = processEngine.getHistoryService()
						.createHistoricProcessInstanceQuery()
						.processInstanceId(historicActivityInstance.getProcessInstanceId())
						.singleResult().getStartUserId() ;
						path.setAssignee(startUser);
					}
					
					if (path.getAssignee() != null) {
						User user = createUserQuery.userId(path.getAssignee())
						.singleResult();
						if (user != null) {
							path.setAssigneeName(user.getFirstName());
						}
					}
					// Same successor rule as in queryBpmnPath: only the last activity of an
					// instance gets no sequence name or key.
					if (i != historyActivitys.size() - 1) {
						PvmTransition p = findTransition(
								historicActivityInstance, historyActivitys
								.get(i + 1), actProcDef);
						if (p != null) {
							path.setSequenceName(ObjectUtils.toString(p.getProperty(JsonUtil.decodeString("oapg"))));
							path.setSequenceKey(p.getId());
						}
					}
					list.add(path);
				}
			}
		}
		result.setResult(list);
		result.setSuccess(true);
		return result;
	}
	
	
	/**
	 * 查找从当前环节流向下一环节的连线
	 * @param historicActivityInstance
	 * @param nextActivityInstance
	 * @param actProcDef
	 * @return 找不到时为null
	 */
	private final PvmTransition findTransition(
			HistoricActivityInstance historicActivityInstance,
			HistoricActivityInstance nextActivityInstance,
			ReadOnlyProcessDefinition actProcDef) {
		// Scans the current activity's outgoing transitions in the deployed model and returns the
		// first whose destination id equals the next activity's id. For example, if a gateway has
		// flows to A and B and the next activity is B, the flow to B is returned; if no direct
		// flow leads to the next activity, the result is null.
		List<PvmTransition> outTransitions = actProcDef.findActivity(
				historicActivityInstance.getActivityId()).getOutgoingTransitions();
		PvmTransition p = null;
		for (PvmTransition pvm : outTransitions) {
			if (pvm.getDestination().getId().equals(
					nextActivityInstance.getActivityId())) {
				p = pvm;
				break;
			}
		}

		return p;
	}
	
	/**
	 * Fills the same fields as buildTaskPath but from a historic activity: the key is the activity
	 * id, and the task id comes from the activity, which the engine sets only for task activities.
	 */
	private final BpmnPath buildActivityPath(HistoricActivityInstance ht) {
		TaskService taskService = processEngine.getTaskService();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(JsonUtil.decodeString("zy|{*IL+mn+DE8dc+cb"));
		BpmnPath bpmnPath = new BpmnPath();
		bpmnPath.setProcInstId(ht.getProcessInstanceId());
		bpmnPath.setTaskKey(ht.getActivityId());
		bpmnPath.setTaskId(ht.getTaskId());
		bpmnPath.setTaskName(ht.getActivityName());
		bpmnPath.setAssignee(ht.getAssignee());
		bpmnPath.setStartTime(simpleDateFormat.format(ht.getStartTime()));
		bpmnPath.setEndTime(ht.getEndTime() == null ? JsonUtil.decodeString("") : simpleDateFormat
				.format(ht.getEndTime()));
		bpmnPath.setDurationInMillis(ht.getDurationInMillis() == null ? -1
				: ht.getDurationInMillis());
		// The same single-comment rule as buildTaskPath applies, here keyed by the activity's task
		// id.
		List<Comment> comments = taskService.getTaskComments(ht.getTaskId());
		if (comments.size() == 1) {
			bpmnPath.setComment(comments.get(0).getFullMessage());
		}
		return bpmnPath;
	}

	/**
	 * Reads only a running instance, found through the runtime service; a ticket with no matching
	 * running instance yields success false.
	 */
	@Override
	public ProcessResult<List<BpmnPath>> queryBpmnHisNod(BpmnExecutionInfo bpmnInfo) {
		ProcessResult<List<BpmnPath>> result = new ProcessResult<List<BpmnPath>>();
		List<BpmnPath> list = new ArrayList<BpmnPath>();
		List<ProcessDefinition> listProcessDefinition = this.processEngine.getRepositoryService().createProcessDefinitionQuery()
        .processDefinitionCategory(bpmnInfo.getBpmnType()).list();
		
		ProcessInstanceQuery pIQuery = this.processEngine.getRuntimeService().createProcessInstanceQuery().processInstanceBusinessKey(bpmnInfo.getTicketId());
		// [1] 依次查询流程
		ProcessInstance pInstance = null;
		for (ProcessDefinition processDefinition : listProcessDefinition) {
			// The definition filter is replaced on each pass; the first definition with exactly
			// one running instance for the business key wins, and a definition with none or
			// several is passed over.
			pIQuery.processDefinitionId(processDefinition.getId());
			if(pIQuery.count() == 1) {
				pInstance = pIQuery.singleResult();
				break;
			}
		}
		if(pInstance != null){
			List<HistoricTaskInstance> historyActivitys = processEngine.getHistoryService().createHistoricTaskInstanceQuery().processInstanceId(
					pInstance.getId()).orderByHistoricTaskInstanceStartTime().asc().list();
			List<Task> tasks = processEngine.getTaskService().createTaskQuery().processInstanceId(pInstance.getId()).list() ;
			// 当前任务在历史任务中第一次出现的位置,之前的为已走过的环节
			int cutLine = -1 ;
			// cutLine becomes the smallest index at which any current task's definition key first
			// appears in the start-ordered history. For example, history keys A,B,C,B with current
			// task B give cutLine 1, so only A is returned.
			for(Task task : tasks){
				int temp = 0 ;
				for(HistoricTaskInstance ht : historyActivitys){
					if(ht.getTaskDefinitionKey().equals(task.getTaskDefinitionKey())){
						cutLine = cutLine == -1 ? temp : Math.min(cutLine, temp) ;
						break ;
					}
					temp += 1 ;
				}
			}
			// If no current task's key occurs in the history, for example when no task is active,
			// cutLine stays -1 and success is returned with an empty list.
			if(cutLine > -1){
				for(int i = 0 ; i < cutLine ; i++){
					list.add(buildTaskPath(historyActivitys.get(i)));
				}
			}
			result.setSuccess(true);
			result.setResult(list);
			return result;
		}
		// No running instance matched in any definition of the category, so failure is returned
		// with the decoded message and no result.
		result.setSuccess(false);
		result.setMessage(JsonUtil.decodeString(""));
		return result;
	}
	
}
