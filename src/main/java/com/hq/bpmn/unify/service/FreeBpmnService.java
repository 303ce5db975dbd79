/*
 * Service contract for process operations that mostly take a BpmnExecutionInfo bundle instead of
 * separate arguments. It covers jumping to a task, listing task nodes, stopping, deleting, batch
 * revoke and return of tickets, one-step completion and reassigning a waiting task. Each method
 * returns a ProcessResult wrapper, and only the two one-step methods declare BpmnException.
 */
package com.hq.bpmn.unify.service;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.exception.BpmnException;
import com.hq.bpmn.processinstance.bean.BpmnBatchCompleteResult;
import com.hq.bpmn.processinstance.bean.BpmnExecutionInfo;
import com.hq.bpmn.processinstance.bean.BpmnPath;
import com.hq.bpmn.processinstance.bean.BpmnProcess;

import java.util.List;

public interface FreeBpmnService {
	
	public ProcessResult<String> changeBpmnToDesinationTask(BpmnExecutionInfo bpmnExecutionInfo);
	
	public ProcessResult<List<BpmnPath>> queryBpmnTaskNodes(BpmnExecutionInfo bpmnExecutionInfo);
	
	public ProcessResult<String> stopBpmnProcess(BpmnExecutionInfo bpmnExecutionInfo);
	
	public ProcessResult<String> deleteBpmnProcess(BpmnExecutionInfo bpmnExecutionInfo);
	
	/**
	 * The batch variants take plain strings instead of BpmnExecutionInfo, with every ticket id
	 * carried in the single ticketIds string.
	 */
	public ProcessResult<List<BpmnBatchCompleteResult>> batchRevokeBpmnTask(String userId, String bpmnType, String ticketIds, String variable);
	
	public ProcessResult<List<BpmnBatchCompleteResult>> batchReturnBpmnTask(String userId, String bpmnType, String ticketIds, String variable);
	
	/**
	 * Takes a BpmnProcess along with the execution info, while oneStepComplete receives only the
	 * execution info.
	 */
	public ProcessResult<List<BpmnBatchCompleteResult>> runOneStepCompleteProcess(BpmnExecutionInfo bpmnExecutionInfo, BpmnProcess bpmnProcess) throws BpmnException;
	
	/** 一步到位自动创建流程并执行, 需要调用者自行保存bizId和proInstId */
	public ProcessResult<List<BpmnBatchCompleteResult>> oneStepComplete(BpmnExecutionInfo bpmnExecutionInfo) throws BpmnException;
	
	/**
	 * Takes taskId first; BpmnService.modifyTaskWaitingTransactor passes its own first argument on
	 * as roleCodes and its transactor id as userIds.
	 */
	public ProcessResult<String> modifyTaskWaitingTransactorByTaskId(String taskId, String roleCodes, String userIds, boolean override);

}
