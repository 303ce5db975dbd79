/*
 * Adapts the string-based BpmnService API onto five workflow services injected through setters.
 * Most methods pack their arguments into a fresh BpmnExecutionInfo and hand it to unifyService,
 * freeBpmnService, bpmnPathService, informationDeskService or bpmnTemplateDefService. The ticketId
 * slot is reused for ticket, task, process or definition ids, and the bpmnType slot often carries
 * a category. Create, run, jump, stop, delete and batch methods pass the returned ProcessResult
 * through checkResult, which turns known failure codes into BpmnException. Queries,
 * oneStepCompleteBpmnProcess, modifyTaskWaitingTransactor and deleteTemplateDefByCategory return
 * their result unchecked. The only state is the five service references, which must be set before
 * any call reaches them.
 */
package com.hq.bpmn.unify.service.impl;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.exception.BpmnException;
import com.hq.bpmn.processinstance.bean.BpmnBatchCompleteResult;
import com.hq.bpmn.processinstance.bean.BpmnCustomButton;
import com.hq.bpmn.processinstance.bean.BpmnExecutionInfo;
import com.hq.bpmn.processinstance.bean.BpmnPath;
import com.hq.bpmn.processinstance.bean.BpmnProcess;
import com.hq.bpmn.processinstance.bean.BpmnSequenceExtend;
import com.hq.bpmn.processinstance.bean.BpmnTicket;
import com.hq.bpmn.processinstance.service.BpmnPathService;
import com.hq.bpmn.processinstance.service.InformationDeskService;
import com.hq.bpmn.templatedef.service.BpmnTemplateDefService;
import com.hq.bpmn.unify.bean.BatchTicketVariable;
import com.hq.bpmn.unify.bean.BpmnTaskPrivilege;
import com.hq.bpmn.unify.bean.BpmnVariable;
import com.hq.bpmn.unify.service.BpmnService;
import com.hq.bpmn.unify.service.FreeBpmnService;
import com.hq.bpmn.unify.service.UnifyService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * The service fields are public as well as settable, and each method reads them at call time, so
 * replacing a reference affects every later call.
 */
public class BpmnServiceImpl implements BpmnService{
	
	/**
	 * 统一工作流服务类
	 */
	public UnifyService unifyService;
	
	/**
	 * 自由工作流服务类
	 */
	public FreeBpmnService freeBpmnService;
	
	/**
	 * 工作流路径服务类
	 */
	public BpmnPathService bpmnPathService;
	
	/**
	 * 工作流简单业务类
	 */
	public InformationDeskService informationDeskService;
	
	/**
	 * 工作流模板定义服务类
	 */
	public BpmnTemplateDefService bpmnTemplateDefService;
	
	/**
	 * 绑定bpmnTemplateDefService对象
	 * @param bpmnTemplateDefService
	 */
	public void setBpmnTemplateDefService(
			BpmnTemplateDefService bpmnTemplateDefService) {
		// There is no null check, so an unset template service only shows up as a
		// NullPointerException when deleteTemplateDefByCategory or one of the
		// queryNodecandidateUsers methods is first called.
		this.bpmnTemplateDefService = bpmnTemplateDefService;
	}

	/**
	 * 设置informationDeskService对象的值.
	 * @param informationDeskService informationDeskService对象.
	 */
	public void setInformationDeskService(
			InformationDeskService informationDeskService) {
		// informationDeskService backs the batch-completion, waiting-task, history-task,
		// custom-button and batch pre-action methods below.
		this.informationDeskService = informationDeskService;
	}

	/**
	 * 设置freeBpmnService对象的值.
	 * @param freeBpmnService freeBpmnService对象.
	 */
	public void setFreeBpmnService(FreeBpmnService freeBpmnService) {
		// freeBpmnService backs the jump, stop, delete, revoke, return, task-node, one-step and
		// transactor methods.
		this.freeBpmnService = freeBpmnService;
	}

	/**
	 * 设置unifyService对象的值.
	 * @param unifyService unifyService对象.
	 */
	public void setUnifyService(UnifyService unifyService) {
		// unifyService backs pre-action, variable, create, run, process, state, process-variable
		// and privilege methods.
		this.unifyService = unifyService;
	}

	/**
	 * 设置bpmnPathService对象的值.
	 * @param bpmnPathService bpmnPathService对象.
	 */
	public void setBpmnPathService(BpmnPathService bpmnPathService) {
		// bpmnPathService backs the three history-path queries.
		this.bpmnPathService = bpmnPathService;
	}

	@Override
	public ProcessResult<List<BpmnSequenceExtend>> queryBpmnPreAction(
			String bpmnType, String ticketId,String procesDefKey) {
		// procesDefKey is JSON object text, not a bare key, and json-lib maps its properties onto
		// a BpmnProcess bean by name. Text that is not a JSON object makes JSONObject.fromObject
		// throw before any delegate is reached.
		BpmnProcess process =(BpmnProcess) JSONObject.toBean(JSONObject.fromObject(procesDefKey), BpmnProcess.class);
		BpmnExecutionInfo executionInfo = new BpmnExecutionInfo();
		executionInfo.setBpmnType(bpmnType);
		executionInfo.setTicketId(ticketId);
		// The ticket id travels inside the execution info while the parsed process goes as a
		// separate argument; no user id or variable is set for this query.
		return unifyService.queryBpmnPreAction(executionInfo,process);
	}

	@Override
	public ProcessResult<List<BpmnVariable>> queryBpmnVariable(String bpmnType,
			String procesDefKey) {
		BpmnExecutionInfo ex=new BpmnExecutionInfo();
		ex.setBpmnType(bpmnType);
		// Unlike queryBpmnPreAction, procesDefKey is not parsed as JSON here but passed as is in
		// the ticketId slot.
		ex.setTicketId(procesDefKey);
		return unifyService.queryBpmnVariable(ex);
	}

	@Override
	public ProcessResult<String> runBpmnProcess(String userId,
			String bpmnType, String ticketId, String procesDefKey, String variable)throws BpmnException {
		// The same JSON-to-BpmnProcess parsing as queryBpmnPreAction happens first, so malformed
		// process text fails before anything is run.
		BpmnProcess process =(BpmnProcess) JSONObject.toBean(JSONObject.fromObject(procesDefKey), BpmnProcess.class);
		BpmnExecutionInfo executionInfo = new BpmnExecutionInfo();
		executionInfo.setUserId(userId);
		executionInfo.setBpmnType(bpmnType);
		executionInfo.setTicketId(ticketId);
		executionInfo.setVariable(variable);
		ProcessResult<String> result = unifyService.runBpmnProcess(executionInfo,process);
		// A failed result with a known code becomes a BpmnException; a failure with any other code
		// is still returned to the caller as an unsuccessful result.
		checkResult(result);
		return result;
	}

	@Override
	public ProcessResult<List<BpmnTicket>> runBpmnProcessWithNextTask(
			String userId, String bpmnType, String ticketId,
			String procesDefKey, String variable) throws BpmnException {
		BpmnProcess process =(BpmnProcess) JSONObject.toBean(JSONObject.fromObject(procesDefKey), BpmnProcess.class);
		BpmnExecutionInfo executionInfo = new BpmnExecutionInfo();
		executionInfo.setUserId(userId);
		executionInfo.setBpmnType(bpmnType);
		executionInfo.setTicketId(ticketId);
		executionInfo.setVariable(variable);
		// This differs from runBpmnProcess only in that the delegate returns the tickets of the
		// next tasks instead of a string.
		ProcessResult<List<BpmnTicket>>result = unifyService.runBpmnProcessWithNextTask(executionInfo,process);
		checkResult(result);
		return result;
	}

	@Override
	public ProcessResult<String> createBpmnProcess(String userId,
			String bpmnType, String ticketId, String variable)throws BpmnException {
		
		// Creating builds no BpmnProcess: only the execution info, with user, type, ticket and
		// variable, goes to unifyService.
		BpmnExecutionInfo executionInfo = new BpmnExecutionInfo();
		executionInfo.setUserId(userId);
		executionInfo.setBpmnType(bpmnType);
		executionInfo.setTicketId(ticketId);
		executionInfo.setVariable(variable);
		ProcessResult<String> result = unifyService.createBpmnProcess(executionInfo);
		checkResult(result);
		return result;
	}
	
	@Override
	public ProcessResult<List<BpmnTicket>> createBpmnProcessWithNextTask(String userId,
			String bpmnType, String ticketId, String variable)throws BpmnException {
		
		BpmnExecutionInfo executionInfo = new BpmnExecutionInfo();
		executionInfo.setUserId(userId);
		executionInfo.setBpmnType(bpmnType);
		executionInfo.setTicketId(ticketId);
		executionInfo.setVariable(variable);
		// This is the creation counterpart of runBpmnProcessWithNextTask and is checked the same
		// way.
		ProcessResult<List<BpmnTicket>>result = unifyService.createBpmnProcessWithNextTask(executionInfo);
		checkResult(result);
		return result;
	}

	@Override
	public ProcessResult<List<BpmnProcess>> queryBpmnProcess(String userId,
			String bpmnType, String procesDefKey, String variable) {
		BpmnExecutionInfo executionInfo = new BpmnExecutionInfo();
		executionInfo.setUserId(userId);
		executionInfo.setBpmnType(bpmnType);
		// procesDefKey rides in the ticketId slot, so the delegate must read it from there; this
		// query is not checked.
		executionInfo.setTicketId(procesDefKey);
		executionInfo.setVariable(variable);
		return unifyService.queryBpmnProcess(executionInfo);
	}

	@Override
	public ProcessResult<String> changeBpmnToDesinationTask(String bpmnType,
			String taskId, String desinationId, String variable) throws BpmnException {
		BpmnExecutionInfo executionInfo = new BpmnExecutionInfo();
		executionInfo.setBpmnType(bpmnType);
		// The task id takes the ticketId slot and the target node goes in destinationKey;
		// freeBpmnService, not unifyService, performs the move.
		executionInfo.setTicketId(taskId);
		executionInfo.setDestinationKey(desinationId);
		executionInfo.setVariable(variable);
		ProcessResult<String> result= freeBpmnService.changeBpmnToDesinationTask(executionInfo);
		checkResult(result);
		return result;
	}

	@Override
	public ProcessResult<List<BpmnPath>> queryHistoryPath(String bpmnType,
			String processId) {
		BpmnExecutionInfo executionInfo = new BpmnExecutionInfo();
		executionInfo.setBpmnType(bpmnType);
		executionInfo.setTicketId(processId);
		// The three path queries pack bpmnType and processId the same way and differ only in the
		// bpmnPathService method they call: queryBpmnPath here, then queryBpmnAllPath and
		// queryBpmnHisNod.
		return bpmnPathService.queryBpmnPath(executionInfo); 
	}
	
	@Override
	public ProcessResult<List<BpmnPath>> queryBpmnHistoryPath(String bpmnType,
			String processId) {
		BpmnExecutionInfo executionInfo = new BpmnExecutionInfo();
		executionInfo.setBpmnType(bpmnType);
		executionInfo.setTicketId(processId);
		// This calls queryBpmnAllPath with the same packed info as queryHistoryPath.
		return bpmnPathService.queryBpmnAllPath(executionInfo); 
	}
	@Override
	public ProcessResult<List<BpmnPath>> queryHistoryPathBeforeCurrentTask(String bpmnType,
			String processId) {
		BpmnExecutionInfo executionInfo = new BpmnExecutionInfo();
		executionInfo.setBpmnType(bpmnType);
		executionInfo.setTicketId(processId);
		// This calls queryBpmnHisNod with the same packed info as the two path queries above.
		return bpmnPathService.queryBpmnHisNod(executionInfo);
	}

	@Override
	public ProcessResult<List<BpmnBatchCompleteResult>> batchCompleteBpmnTask(
			String userId, String bpmnType, String processDefinitionKey, String taskDefinitionKey,
			String variable) throws BpmnException {
		BpmnExecutionInfo executionInfo = new BpmnExecutionInfo();
		executionInfo.setUserId(userId);
		executionInfo.setBpmnType(bpmnType);
		executionInfo.setTicketId(processDefinitionKey);
		executionInfo.setVariable(variable);
		// processDefinitionKey takes the ticketId slot, while taskDefinitionKey is passed beside
		// the execution info instead of inside it.
		ProcessResult<List<BpmnBatchCompleteResult>>result= informationDeskService.batchCompleteBpmnTask(executionInfo,taskDefinitionKey);
		checkResult(result);
		return result;
	}

	@Override
	public ProcessResult<List<BpmnBatchCompleteResult>> batchCompleteBpmnTaskWithNextTask(
			String userId, String bpmnType, String processDefinitionKey,
			String taskDefinitionKey, String variable)
			throws BpmnException {
		BpmnExecutionInfo executionInfo = new BpmnExecutionInfo();
		executionInfo.setUserId(userId);
		executionInfo.setBpmnType(bpmnType);
		executionInfo.setTicketId(processDefinitionKey);
		executionInfo.setVariable(variable);
		// This matches batchCompleteBpmnTask but calls the WithNextTask variant of the delegate.
		ProcessResult<List<BpmnBatchCompleteResult>>result= informationDeskService.batchCompleteBpmnTaskWithNextTask(executionInfo,taskDefinitionKey);
		checkResult(result);
		return result;
	}
	
	@Override
	public ProcessResult<List<BpmnBatchCompleteResult>> batchRevokeBpmnTask(
			String userId, String bpmnType, String processDefinitionKey, String taskDefinitionKey)throws BpmnException {
		// Revoke and return build no BpmnExecutionInfo: the four raw strings go straight to
		// freeBpmnService in the order received.
		ProcessResult<List<BpmnBatchCompleteResult>>result = freeBpmnService.batchRevokeBpmnTask(userId,bpmnType, processDefinitionKey, taskDefinitionKey);
		checkResult(result);
		return result;
	}

	@Override
	public ProcessResult<List<BpmnBatchCompleteResult>> batchReturnBpmnTask(
			String userId, String bpmnType, String processDefinitionKey, String taskDefinitionKey)throws BpmnException {
		ProcessResult<List<BpmnBatchCompleteResult>>result = freeBpmnService.batchReturnBpmnTask(userId,bpmnType, processDefinitionKey, taskDefinitionKey);
		checkResult(result);
		return result;
	}

	@Override
	public ProcessResult<List<BpmnTicket>> queryNativeWaitingTasksByUser(String userId) {
		// Only the user id is passed; the category variant below puts categoryId into the bpmnType
		// slot instead.
		return informationDeskService.queryNativeWaitingTasksByUser(userId);
	}

	@Override
	public ProcessResult<List<BpmnTicket>> queryNativeWaitingTasksByUserAndCategory(
			String userId, String categoryId) {
		BpmnExecutionInfo executionInfo = new BpmnExecutionInfo();
		executionInfo.setUserId(userId);
		executionInfo.setBpmnType(categoryId);
		return informationDeskService.queryNativeWaitingTasksByUserAndCategory(executionInfo);
	}

	@Override
	public ProcessResult<List<BpmnTicket>> queryNativeWaitingTasksByUserCategoryAndWhereSql(
			String userIdToSend, String category, String whereSql) {
		// The three values go into a map under keys produced by JsonUtil.decodeString, so the
		// delegate must look them up by the same decoded names. whereSql is put in the map
		// unchanged.
		Map<String, String> params = new HashMap<>();
		params.put(JsonUtil.decodeString("vshrNb"), userIdToSend);
		params.put(JsonUtil.decodeString("crpnQ}wc"), category);
		params.put(JsonUtil.decodeString("xjhrbWxl"), whereSql);
		return informationDeskService.queryNativeWaitingTasksByUserCategoryAndWhereSql(params);
	}

	/**
	 * The category is carried in the bpmnType slot.
	 */
	@Override
	public ProcessResult<String> queryNativeWaitingTasksByUserCategorySql(
			String userIdToSend, String category) {
		BpmnExecutionInfo executionInfo = new BpmnExecutionInfo();
		executionInfo.setUserId(userIdToSend);
		executionInfo.setBpmnType(category);
		return informationDeskService.querySqlOfNativeWaitingTasksByUserCategory(executionInfo);
	}

	@Override
	public ProcessResult<List<BpmnTicket>> queryHisTasksByUser(String userId) {
		// The user id is passed alone to queryHisTaskByUser, which is singular in the delegate's
		// name.
		return informationDeskService.queryHisTaskByUser(userId);
	}

	@Override
	public ProcessResult<String> queryHisTasksByUserSql(String userId) {
		// This is the same single-argument delegation as queryHisTasksByUser, to the Sql-suffixed
		// delegate method.
		return informationDeskService.queryHisTaskByUserSql(userId);
	}

	@Override
	public ProcessResult<List<BpmnTicket>> queryHisTasksByUserAndCategory(
			String userId, String categoryId) {
		// Unlike the waiting-task category query, userId and categoryId are passed as two plain
		// arguments with no execution info.
		return informationDeskService.queryHisTaskByUserAndCategory(userId, categoryId);
	}

	@Override
	public ProcessResult<List<BpmnTicket>> queryHisTasksByUserAndCategoryAndWhereSql(
			String userId, String categoryId, String whereSql) {
		// These are the same three decoded keys as in
		// queryNativeWaitingTasksByUserCategoryAndWhereSql, and both maps must match what
		// informationDeskService reads.
		Map<String, String> params = new HashMap<>();
		params.put(JsonUtil.decodeString("vshrNb"),userId);
		params.put(JsonUtil.decodeString("crpnQ}wc"), categoryId);
		params.put(JsonUtil.decodeString("xjhrbWxl"), whereSql);
		return informationDeskService.queryHisTasksByUserAndCategoryAndWhereSql(params);
	}

	@Override
	public ProcessResult<String> queryNativehisTasksByUserCategorySql(
			String userId, String categoryId) {
		BpmnExecutionInfo executionInfo = new BpmnExecutionInfo();
		executionInfo.setUserId(userId);
		// The category goes in the bpmnType slot, as in the waiting-task counterpart above.
		executionInfo.setBpmnType(categoryId);
		return informationDeskService.queryNativehisTasksByUserCategorySql(executionInfo);
	}
	
	@Override
	public ProcessResult<List<BpmnCustomButton>> queryBathCompleteSequence(
			String categoryId) {
		// This overload passes the category string alone to the delegate's string overload.
		return informationDeskService.queryBathCompleteSequence(categoryId);
	}

	@Override
	public ProcessResult<List<BpmnCustomButton>> queryBathCompleteSequence(
			String userId, String categoryId) {
		// The two-argument overload instead packs the user into userId and the category into
		// bpmnType, and calls the execution-info overload of queryBathCompleteSequence.
		BpmnExecutionInfo executionInfo = new BpmnExecutionInfo();
		executionInfo.setUserId(userId);
		executionInfo.setBpmnType(categoryId);
		return informationDeskService.queryBathCompleteSequence(executionInfo);
	}
	
	@Override
	public ProcessResult<List<BpmnCustomButton>> queryCustomButtonTask(
			String userId, String categoryId) {
		BpmnExecutionInfo executionInfo = new BpmnExecutionInfo();
		executionInfo.setUserId(userId);
		// The same user-and-category packing as the queryBathCompleteSequence overload above, sent
		// to queryCustomButtonTask.
		executionInfo.setBpmnType(categoryId);
		return informationDeskService.queryCustomButtonTask(executionInfo);
	}

	@Override
	public ProcessResult<BpmnSequenceExtend> queryBatchBpmnPreAction(
			String categoryId, String taskDefinitionKey) {
		// Both strings go straight through with no execution info and no result check.
		return informationDeskService.queryBatchBpmnPreAction(categoryId, taskDefinitionKey);
	}

	@Override
	public ProcessResult<List<BpmnPath>> queryBpmnTaskNodes(String bpmnType,
			String procesDefKey) {
		BpmnExecutionInfo executionInfo = new BpmnExecutionInfo();
		executionInfo.setBpmnType(bpmnType);
		executionInfo.setTicketId(procesDefKey);
		// Task nodes come from freeBpmnService even though the return type is the BpmnPath list
		// used by the path queries.
		return freeBpmnService.queryBpmnTaskNodes(executionInfo);
	}

	/**
	 * Overload for one call over many tickets. Each BatchTicketVariable pairs tickets with their own
	 * variables, and the batch transition is passed alongside for the whole batch.
	 */
	@Override
	public ProcessResult<List<BpmnBatchCompleteResult>> batchCompleteBpmnTaskWithNextTask(
			String userId, String bpmnType, List<BatchTicketVariable> keyAndVariable, String bpmnBatchTransition)throws BpmnException {
		ProcessResult<List<BpmnBatchCompleteResult>>result= informationDeskService.batchCompleteBpmnTaskWithNextTask(userId,bpmnType, keyAndVariable,bpmnBatchTransition);
		// This is checked like the single-key variant, so a known failure code for the batch as a
		// whole throws instead of returning.
		checkResult(result);
		return result;
	}

	@Override
	public ProcessResult<List<BpmnTicket>> queryBpmnState(String bpmnType, String ticketId) {
		BpmnExecutionInfo executionInfo = new BpmnExecutionInfo();
		executionInfo.setBpmnType(bpmnType);
		executionInfo.setTicketId(ticketId);
		// bpmnType and ticketId are packed for the execution-info overload of
		// unifyService.queryBpmnState.
		return unifyService.queryBpmnState(executionInfo); 
	}

	
	/**
	 * This overload takes only the process instance id and goes to a different unifyService method,
	 * with no BpmnExecutionInfo.
	 */
	@Override
	public ProcessResult<List<BpmnTicket>> queryBpmnState(String processInstanceId) {
		return unifyService.queryBpmnState(processInstanceId); 
	}

	@Override
	public ProcessResult<Map<String, Object>> queryProcessVariables(String bpmnType,
			String processId) {
		BpmnExecutionInfo executionInfo = new BpmnExecutionInfo();
		executionInfo.setBpmnType(bpmnType);
		executionInfo.setTicketId(processId);
		// processId takes the ticketId slot for the execution-info lookup.
		return unifyService.queryProcessVariables(executionInfo);
	}
	
	@Override
	public ProcessResult<Map<String, Object>> queryProcessVariables(String processInstanceId) {
		// The single-argument overload calls getProcessVariables, a differently named unifyService
		// method, not queryProcessVariables.
		return unifyService.getProcessVariables(processInstanceId);
	}

	@Override
	public ProcessResult<String> stopBpmnProcess(String bpmnType,
			String taskId, String variable) throws BpmnException {
		BpmnExecutionInfo executionInfo = new BpmnExecutionInfo();
		executionInfo.setBpmnType(bpmnType);
		executionInfo.setTicketId(taskId);
		executionInfo.setVariable(variable);
		// The task id takes the ticketId slot, as in changeBpmnToDesinationTask, but no
		// destination is set.
		ProcessResult<String> result = freeBpmnService.stopBpmnProcess(executionInfo);
		checkResult(result);
		return result;
	}

	@Override
	public ProcessResult<String> deleteBpmnProcess(String bpmnType,
			String processDefinitionKey) throws BpmnException {
		BpmnExecutionInfo executionInfo = new BpmnExecutionInfo();
		executionInfo.setBpmnType(bpmnType);
		executionInfo.setTicketId(processDefinitionKey);
		// processDefinitionKey takes the ticketId slot, and a known failure code is thrown by
		// checkResult.
		ProcessResult<String> result = freeBpmnService.deleteBpmnProcess(executionInfo);
		checkResult(result);
		return result;
	}
	
	@Override
	public ProcessResult<String> deleteTemplateDefByCategory(String categoryId)
			throws BpmnException {
		// The result is returned unchecked, so a failure comes back as an unsuccessful result even
		// though the method declares BpmnException.
		return bpmnTemplateDefService.deleteTemplateDefByCategory(categoryId);
	}

	/**
	 * 根据用户ID,流程类型，任务ID
	 * 返回其对当前流程的权限
	 * @param userId 用户ID
	 * @param bpmnType 流程类型
	 * @param ticketId 任务ID
	 * @return 用户对流程权限,流程申明类
	 */
	@Override
	public ProcessResult<BpmnTaskPrivilege> queryPrivilege(String userId,
			String bpmnType, String ticketId) {
		// The three strings go straight through with no execution info.
		return unifyService.queryPriByUserIdAndBpmnTypeAndTicketId(userId, bpmnType, ticketId);
	}

	@Override
	public ProcessResult<List<BpmnBatchCompleteResult>> oneStepCompleteBpmnProcess(
			String userId, String bpmnType, String ticketId, String variable) throws BpmnException {
		BpmnExecutionInfo executionInfo = new BpmnExecutionInfo();
		executionInfo.setUserId(userId);
		executionInfo.setBpmnType(bpmnType);
		executionInfo.setTicketId(ticketId);
		executionInfo.setVariable(variable);
		// Unlike the other completion methods, this result skips checkResult, so callers must test
		// isSuccess themselves.
		return freeBpmnService.oneStepComplete(executionInfo);
	}

	/**
	 * modifyTaskWaitingTransactorByTaskId.
	 * @param userId 用户id.
	 * @param taskId 任务id.
	 * @param transactorId 待办人字段
	 * @param flag 是否替换原有候选
	 * @return ProcessResult<String> 
	 */
	@Override
	public ProcessResult<String> modifyTaskWaitingTransactor(String userId,
			String taskId, String transactorId, boolean flag) {
		// The argument order changes here: the delegate receives taskId first and userId second,
		// with transactorId and flag passed through unchanged.
		return freeBpmnService.modifyTaskWaitingTransactorByTaskId(taskId,
				userId,transactorId,flag);
	}
	
	/**
	 * 结果否成功，失败抛出错误类
	 * @param result 相应的结果
	 * @throws BpmnException 错误
	 */
	private final void checkResult(ProcessResult<?> result) throws BpmnException {
		// A successful result returns at once, whatever its code holds.
		if (!result.isSuccess()) {
			// Each branch compares the code with a decoded constant and rethrows using that same
			// decoded code plus a decoded message, and the first match wins. A failed result must
			// carry a non-null code, since equals is called on it directly.
			if (result.getCode().equals(JsonUtil.decodeString("CRP]567?"))) {
				throw new BpmnException(JsonUtil.decodeString("CRP]567?"), JsonUtil.decodeString("\u6d42\u7a0b\u5b9d\u4f89\u65e5\u53eb\u64a3\u9508\u828b\u70b1"));
			}
			if (result.getCode().equals(JsonUtil.decodeString("CRP]5676"))) {
				throw new BpmnException(JsonUtil.decodeString("CRP]5676"),JsonUtil.decodeString("\u8be6\u6d41\u7a0a\u7c79\u5790\u5de1\u5354\u53f1\u5dfb\u7ec7\u5212\u5ef2\u6d4e\u7a07\u5b91\u4f85"));
			}
			if (result.getCode().equals(JsonUtil.decodeString("CRP]5677"))) {
				throw new BpmnException(JsonUtil.decodeString("CRP]5677"),JsonUtil.decodeString("\u5f54\u524d\u752b\u6235\u65e5\u6747\u9657\u5f08\u5428\u5ded\u4f57\u6d4b-"));
			}
			if (result.getCode().equals(JsonUtil.decodeString("CRP]5678"))) {
				throw new BpmnException(JsonUtil.decodeString("CRP]5678"),JsonUtil.decodeString("\u8be6\u6d41\u7a0a\u7c79\u5790\u65e6\u5c00\u5e94\u768d\u6d49\u7a02\u5b92\u4e46"));
			}
			if (result.getCode().equals(JsonUtil.decodeString("CRP]5675"))) {
				throw new BpmnException(JsonUtil.decodeString("CRP]5675"),JsonUtil.decodeString("\u8be6\u6d41\u7a0a\u7c79\u5790\u65e6\u542a\u7530\u6d4a\u7a03\u7243\u6728"));
			}
			// Some codes from here on extend the text of earlier ones, but equals compares whole
			// strings, so only an exact match throws.
			if (result.getCode().equals(JsonUtil.decodeString("CRP]5677:"))) {
				throw new BpmnException(JsonUtil.decodeString("CRP]5677:"),JsonUtil.decodeString("\u8fc2\u79fb\u5934\u8d27\uff1f\u65e6\u6cd4\u627a\u5239\u76e8\u680e\u828a\u70b6"));
			}
			if (result.getCode().equals(JsonUtil.decodeString("CRP]5677;"))) {
				throw new BpmnException(JsonUtil.decodeString("CRP]5677;"),JsonUtil.decodeString("\u7ec9\u6b64\u6d44\u7a09\u5b9b\u4f8f\u5938\u8d23\uff13\u65ea\u5bf4\u5ea0\u6d4e\u7a07\u5b91\u4f85"));
			}
			if (result.getCode().equals(JsonUtil.decodeString("CRP]5677<"))) {
				throw new BpmnException(JsonUtil.decodeString("CRP]5677<"),JsonUtil.decodeString("\u5221\u9666\u6d44\u7a09\u5b9b\u4f8f\u5938\u8d23\uff13\u65ea\u5bf4\u5ea0\u6d4e\u7a07\u5b91\u4f85"));
			}
			if (result.getCode().equals(JsonUtil.decodeString("CRP]5677="))) {
				throw new BpmnException(JsonUtil.decodeString("CRP]5677="),JsonUtil.decodeString("\u6d42\u7a0b\u5b9d\u4f89\u65e5\u5902\u7401\u6745\u9659"));
			}
			if (result.getCode().equals(JsonUtil.decodeString("CRP]5677>"))) {
				throw new BpmnException(JsonUtil.decodeString("CRP]5677>"),JsonUtil.decodeString("\u6d42\u7a0b\u5b9d\u4f89\u65e5\u64a2\u9507\u6745\u9659"));
			}
			if (result.getCode().equals(JsonUtil.decodeString("CRP]5677?"))) {
				throw new BpmnException(JsonUtil.decodeString("CRP]5677?"),JsonUtil.decodeString("\u6d42\u7a0b\u5b9d\u4f89\u65e5\u9006\u56d9\u6745\u9659"));
			}
			// This is the last of the twelve checks; a failed result whose code matches none of
			// them falls through and is returned to the caller unthrown.
			if (result.getCode().equals(JsonUtil.decodeString("CRP]5677@"))) {
				throw new BpmnException(JsonUtil.decodeString("CRP]5677@"),JsonUtil.decodeString("\u6d42\u7a0b\u5b9d\u4f89\u65e5\u53eb\u9007\u56da\u828b\u70b1"));
			}
		}
		
	}

	@Override
	public ProcessResult<Map<String, List<String>>> queryNodecandidateUsers(
			String processDefinitionKey, String processDefinitionId) {
		// Both identifiers go to the template service, which returns a map whose values are lists
		// of user id strings.
		return bpmnTemplateDefService.queryNodecandidateUsers(processDefinitionKey,processDefinitionId);
	}

	@Override
	public ProcessResult<Map<String, List<String>>> queryNodecandidateUsersByType(String processDefinitionKey) {
		// This variant passes only processDefinitionKey to the ByType method of the template
		// service.
		return bpmnTemplateDefService.queryNodecandidateUsersByType(processDefinitionKey);
	}

}
