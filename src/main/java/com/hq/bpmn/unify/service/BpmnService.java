package com.hq.bpmn.unify.service;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.exception.BpmnException;
import com.hq.bpmn.processinstance.bean.BpmnBatchCompleteResult;
import com.hq.bpmn.processinstance.bean.BpmnCustomButton;
import com.hq.bpmn.processinstance.bean.BpmnPath;
import com.hq.bpmn.processinstance.bean.BpmnProcess;
import com.hq.bpmn.processinstance.bean.BpmnSequenceExtend;
import com.hq.bpmn.processinstance.bean.BpmnTicket;
import com.hq.bpmn.unify.bean.BatchTicketVariable;
import com.hq.bpmn.unify.bean.BpmnTaskPrivilege;
import com.hq.bpmn.unify.bean.BpmnVariable;

import java.util.List;
import java.util.Map;

/**
 * Methods that move, create, stop or delete a process declare BpmnException; the query methods
 * report only through ProcessResult.
 */
public interface BpmnService {
	
	/**
	 * Interface constant shared by every implementation and caller; changing this literal changes
	 * which user id counts as the workflow administrator.
	 */
	public static final  String  WORK_FLOW_ADMIN = "hqWorkFlowAdmin01"; //工作流管理员

	/**
	 * The variables are looked up for a process instance on behalf of the given user.
	 */
	public ProcessResult<List<BpmnVariable>> queryBpmnVariable(String userId, String proInstId);
	
	/**
	 * 查询流程定义
	 * 
	 * @param userId
	 *            用户Id
	 * @param category
	 *            流程类型
	 * @param proDefName
	 *            流程名称
	 * @param proDefId
	 *            流程Id
	 * @return ProcessResult
	 */
	public ProcessResult<List<BpmnProcess>> queryBpmnProcess(String userId, String category, String proDefName, String proDefId);
	
	/** 查询开始节点是否需要前置条件 */
	public ProcessResult<List<BpmnSequenceExtend>> queryBpmnPreAction(String userId, String proDefId, String preActionId);
	
	/**
	 * 执行流程节点
	 * 
	 * @param taskId
	 *            流程任务Id
	 * @param userId
	 *            执行者Id
	 * @param transitionName
	 *            流转名称
	 * @param businessInfo
	 *            业务信息
	 * @return ProcessResult
	 */
	public ProcessResult<String> runBpmnProcess(String taskId, String userId, String transitionName, String businessInfo, String hjid) throws BpmnException;

	/**
	 * 执行流程节点
	 * 
	 * @param taskId
	 * @param userId
	 * @param transitionName
	 * @param businessInfo
	 * @param hjid
	 * @return
	 * @throws BpmnException
	 */
	public ProcessResult<List<BpmnTicket>> runBpmnProcessWithNextTask(String taskId, String userId, String transitionName, String businessInfo, String hjid)
			throws BpmnException;
	
	/** 发起流程 */
	public ProcessResult<String> createBpmnProcess(String category, String userId, String proDefId, String businessInfo) throws BpmnException;
	
	/** 发起流程 */
	public ProcessResult<List<BpmnTicket>> createBpmnProcessWithNextTask(String category, String userId, String proDefId, String businessInfo)
			throws BpmnException;
	
	/**
     * proInstId: 流程实例Id
     * userId: 用户Id
     * taskDefKey: 目标节点
     */
	public ProcessResult<String> changeBpmnToDesinationTask(String userId, String proInstId, String taskDefKey, String comment) throws BpmnException;
	
	/**
	 * 查询流转轨迹
	 * 
	 * @param proInstId
	 *            流程实例Id
	 * @param userId
	 * 			             用户Id
	 * @return
	 */
	public ProcessResult<List<BpmnPath>> queryHistoryPath(String userId, String proInstId);
	
	/**
	 * 查询流转轨迹
	 * 
	 * @param proInstId
	 * @param userId
	 * @return
	 */
	public ProcessResult<List<BpmnPath>> queryBpmnHistoryPath(String userId, String proInstId);
	
	/**
	 * 查询流转轨迹
	 * 
	 * @param proInstId
	 *            流程实例Id
	 * @param userId
	 * 			             用户Id
	 * @return
	 */
	public ProcessResult<List<BpmnPath>> queryHistoryPathBeforeCurrentTask(String userId, String proInstId);
	
	/**
	 * 查询代办工单
	 * 
	 * @param userId 用户ID
	 * @return
	 */
	public ProcessResult<List<BpmnTicket>> queryNativeWaitingTasksByUser(String userId);
	
	/**
	 * 查询代办工单
	 * 
	 * @param userId 用户ID
	 * @return
	 */
	public ProcessResult<List<BpmnTicket>> queryNativeWaitingTasksByUserAndCategory(String userId, String category);
	
	/**
	 * Same query as the category variant, narrowed further by a caller-supplied where clause
	 * passed as plain text.
	 */
	public ProcessResult<List<BpmnTicket>> queryNativeWaitingTasksByUserCategoryAndWhereSql(String userId, String category, String whereSql);
	
	/**
	 * Unlike the list variants, the payload here is a single string rather than tickets.
	 */
	public ProcessResult<String> queryNativeWaitingTasksByUserCategorySql(String userId, String category);
	
	/**
	 * History counterparts of the waiting-task queries above, with the same user, category and
	 * where-clause narrowing.
	 */
	public ProcessResult<List<BpmnTicket>> queryHisTasksByUser(String userId);
	
	/**
	 * Returns a single string payload, not a ticket list.
	 */
	public ProcessResult<String> queryHisTasksByUserSql(String userId);
	
	public ProcessResult<List<BpmnTicket>> queryHisTasksByUserAndCategory(String userId, String category);
	
	public ProcessResult<List<BpmnTicket>> queryHisTasksByUserAndCategoryAndWhereSql(String userId, String category, String whereSql);
	
	/**
	 * String-payload counterpart of the category history query, as with the waiting-task variant
	 * above.
	 */
	public ProcessResult<String> queryNativehisTasksByUserCategorySql(String userId, String category);
	
	/** 查询批量节点ISVIEW、CODE为2 */
	public ProcessResult<List<BpmnCustomButton>> queryBathCompleteSequence(String proDefId);
	
	/** 查询批量节点ISVIEW、CODE为2 */
	public ProcessResult<List<BpmnCustomButton>> queryBathCompleteSequence(String proDefId, String entTaskId);
	
	/** 查询自定义节点ISVIEW */
	public ProcessResult<List<BpmnCustomButton>> queryCustomButtonTask(String userId, String entTaskId);
	
	/**
	 * 查询批量前置条件
	 * 
	 * @param preActionId
	 *            批量条件ID
	 * @return
	 */
	public ProcessResult<BpmnSequenceExtend> queryBatchBpmnPreAction(String userId, String preActionId);
	
	/**
	 * 流程批量流转
	 * 
	 * @return
	 */
	public ProcessResult<List<BpmnBatchCompleteResult>> batchCompleteBpmnTask(String userId, String transitionName, String businessInfo, 
			                     String taskDefKey, String hjid) throws BpmnException;
	
	/**
	 * 流程批量流转
	 * 
	 * @return
	 */
	public ProcessResult<List<BpmnBatchCompleteResult>> batchCompleteBpmnTaskWithNextTask(String userId, String transitionName, String businessInfo,
			String taskDefKey, String hjid) throws BpmnException;
	
	/**
	 * 流程批量流转
	 * 
	 * @param taskVariableList
	 *            各工单的流程变量
	 * @return
	 */
	public ProcessResult<List<BpmnBatchCompleteResult>> batchCompleteBpmnTaskWithNextTask(String userId,
			String transitionName, List<BatchTicketVariable> taskVariableList, String hjid) throws BpmnException;
	
	/**
	 * Takes the same parameters as the one-key return below; ticketArr is passed as one string,
	 * not as an array or list.
	 */
	public ProcessResult<List<BpmnBatchCompleteResult>> batchRevokeBpmnTask(String userId, String proInstId, String ticketArr, String comment)
			throws BpmnException;
	
	/**
	 * 一键退回
	 * 
	 * @param userId 用户Id
	 * @param proInstId 流程实例Id
	 * @param ticketArr 流程实例Id数组
	 * @param comment 评论
	 * @return
	 */
	public ProcessResult<List<BpmnBatchCompleteResult>> batchReturnBpmnTask(String userId, String proInstId, String ticketArr, String comment)
			throws BpmnException;
	
	/**
	 * 查询自定义节点ISQUERY=1
	 * @param userId
	 *            用户Id
	 * @param proInstId
     *            流程实例Id
	 * @return
	 */
	public ProcessResult<List<BpmnPath>> queryBpmnTaskNodes(String userId, String proInstId);
	
	/**
	 * 查询节点状态
	 * 
	 * @param userId 用户Id
	 * @param proInstId 流程实例Id
	 * @return
	 */
	public ProcessResult<List<BpmnTicket>> queryBpmnState(String userId, String proInstId);

	/**
	 * Overload without userId; the two-argument variant takes the user first.
	 */
	public ProcessResult<List<BpmnTicket>> queryBpmnState(String proInstId);
	
	/**
	 * Variable names map to values of any type, so callers must cast what they read.
	 */
	public ProcessResult<Map<String, Object>> queryProcessVariables(String userId, String proInstId);
	
	/**
	 * Overload without userId; the two-argument variant takes the user first.
	 */
	public ProcessResult<Map<String, Object>> queryProcessVariables(String proInstId);
	
	/** 终止流程 */
	public ProcessResult<String> stopBpmnProcess(String userId, String proInstId, String comment) throws BpmnException;
	
	/** 删除流程 */
	public ProcessResult<String> deleteBpmnProcess(String userId, String proInstId) throws BpmnException;
	
	/**
	 * 删除流程
	 * 
	 * @param category 流程类型
	 * @return
	 * @throws BpmnException
	 */
	public ProcessResult<String> deleteTemplateDefByCategory(String category) throws BpmnException;
	
	/**
	 * 查询流转权限
	 * 
	 * @param proInstId 流程实例ID
	 * @param taskDefKey 流程节点ID
	 * @return
	 */
	public ProcessResult<BpmnTaskPrivilege> queryPrivilege(String userId, String proInstId, String taskDefKey); 

	/**
	 * 一步完成流程
	 * 
	 * @param userId
	 * @param category
	 * @param proDefId
	 * @param comment
	 * @return
	 */
	public ProcessResult<List<BpmnBatchCompleteResult>> oneStepCompleteBpmnProcess(String userId, String category, String proDefId,
			String comment) throws BpmnException;
	
	/**
	 * 
	 * @param userId
	 * @param taskId
	 * @param transactorId
	 * @param flag
	 * @return
	 */
	public ProcessResult<String> modifyTaskWaitingTransactor(String userId, String taskId, String transactorId, boolean flag);
	
	/**
	 * 查询流程节点候选人和执行人
	 * 
	 * @param userId
	 * @param proDefId
	 * @return
	 */
	public ProcessResult<Map<String, List<String>>> queryNodecandidateUsers(String userId, String proDefId);
	
	/**
	 * 查询流程节点候选人和执行人
	 * @param type
	 * @return
	 */
	public ProcessResult<Map<String, List<String>>> queryNodecandidateUsersByType(String type);
	
}
