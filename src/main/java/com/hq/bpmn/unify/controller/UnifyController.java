/*
 * Exposes endpoints under /processinstance that act on one process instance keyed by bpmnType and
 * ticketId. They read variables and privileges, query or run process steps, retract, stop, delete,
 * batch revoke or return tasks, and complete a process in one step. Most handlers copy request
 * parameters into a new BpmnExecutionInfo; the batch and privilege handlers pass strings directly.
 * Each handler then calls UnifyService or FreeBpmnService and writes the returned ProcessResult as
 * JSON through JsonUtil. The getProcess and setProcess mappings override the parent's methods so
 * that this class routes them through UnifyService. Both services are setter-injected and are null
 * until set.
 */
package com.hq.bpmn.unify.controller;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.exception.BpmnException;
import com.hq.bpmn.processinstance.bean.BpmnExecutionInfo;
import com.hq.bpmn.processinstance.bean.BpmnProcess;
import com.hq.bpmn.processinstance.controller.ProcessInstanceController;
import com.hq.bpmn.unify.service.FreeBpmnService;
import com.hq.bpmn.unify.service.UnifyService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 流程控制管理类
 */
@RequestMapping("/processinstance")
public class UnifyController extends ProcessInstanceController {

	/**
	 * Serves the variable, process-query, run/save and privilege endpoints, and is also the first
	 * step of one-step completion.
	 */
	public UnifyService unifyService;

	/**
	 * Serves retract, node listing, stop, delete, the batch endpoints and the second step of
	 * one-step completion.
	 */
	public FreeBpmnService freeBpmnService;

	public void setFreeBpmnService(FreeBpmnService freeBpmnService) {
		this.freeBpmnService = freeBpmnService;
	}

	public void setUnifyService(UnifyService unifyService) {
		this.unifyService = unifyService;
	}

	/**
	 * 获取流程变量信息
	 */
	@RequestMapping("/getVariable")
	public void getBpmnVariable(HttpServletRequest request, HttpServletResponse response) {
		String bpmnType = request.getParameter("bpmnType");
		String ticketId = request.getParameter("ticketId");
		BpmnExecutionInfo execution = new BpmnExecutionInfo();
		execution.setBpmnType(bpmnType);
		execution.setTicketId(ticketId);
		ProcessResult executionPR = unifyService.queryBpmnVariable(execution);
		JsonUtil.outPutPRToJSON(executionPR, response);
	}

	/**
	 * 更新流程信息（run 与 save操作）
	 */
	@Override
	@RequestMapping("/setProcess")
	public void setBpmnProcess(HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		String bpmnType = request.getParameter("bpmnType");
		String ticketId = request.getParameter("ticketId");
		// The process parameter must be a JSON object string. fromObject parses it, and toBean
		// copies its matching properties onto a new BpmnProcess.
		String processJson = request.getParameter("process");
		// The variable parameter is stored as the raw string, so interpreting it is left to the
		// service.
		String variables = request.getParameter("variable");
		JSONObject processJsonObject = JSONObject.fromObject(processJson);
		BpmnProcess bpmnProcess = (BpmnProcess) JSONObject.toBean(processJsonObject, BpmnProcess.class);
		BpmnExecutionInfo executionInfo = new BpmnExecutionInfo();
		executionInfo.setUserId(userId);
		executionInfo.setBpmnType(bpmnType);
		executionInfo.setTicketId(ticketId);
		executionInfo.setVariable(variables);
		// One call both applies the process described by the JSON and records the executing user,
		// who is taken from userId.
		ProcessResult setProcess = unifyService.runBpmnProcess(executionInfo, bpmnProcess);
		JsonUtil.outPutPRToJSON(setProcess, response);
	}

	/**
	 * 获取流程信息(run 与 save 操作)
	 */
	@Override
	@RequestMapping("/getProcess")
	public void getBpmnProcess(HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		String bpmnType = request.getParameter("bpmnType");
		String ticketId = request.getParameter("ticketId");
		// This carries the same user, type, key and variable fields as setProcess but no process
		// JSON, so it only reads the available processes.
		String variables = request.getParameter("variable");
		BpmnExecutionInfo execution = new BpmnExecutionInfo();
		execution.setUserId(userId);
		execution.setBpmnType(bpmnType);
		execution.setTicketId(ticketId);
		execution.setVariable(variables);
		ProcessResult bpmnProcess = unifyService.queryBpmnProcess(execution);
		JsonUtil.outPutPRToJSON(bpmnProcess, response);
	}

	/**
	 * 任务撤回
	 */
	@RequestMapping("/retractBpmn")
	public void setBpmnRetract(HttpServletRequest request, HttpServletResponse response) {
		String bpmnType = request.getParameter("bpmnType");
		String ticketId = request.getParameter("ticketId");
		// destinationKey names the target handed to changeBpmnToDesinationTask, which moves the
		// instance there.
		String destinationKey = request.getParameter("destinationKey");
		BpmnExecutionInfo execution = new BpmnExecutionInfo();
		execution.setBpmnType(bpmnType);
		execution.setTicketId(ticketId);
		execution.setDestinationKey(destinationKey);
		ProcessResult bpmnResult = freeBpmnService.changeBpmnToDesinationTask(execution);
		JsonUtil.outPutPRToJSON(bpmnResult, response);
	}

	/**
	 * 获取当前流程执行的节点集合
	 */
	@RequestMapping("/getNodes")
	public void getBpmnTaskNodes(HttpServletRequest request, HttpServletResponse response) {
		String bpmnType = request.getParameter("bpmnType");
		String ticketId = request.getParameter("ticketId");
		BpmnExecutionInfo execution = new BpmnExecutionInfo();
		execution.setBpmnType(bpmnType);
		execution.setTicketId(ticketId);
		// This lists the nodes of the instance's current execution and does not change it.
		ProcessResult bpmnResult = freeBpmnService.queryBpmnTaskNodes(execution);
		JsonUtil.outPutPRToJSON(bpmnResult, response);
	}

	/**
	 * 当前的流程终止
	 */
	@RequestMapping("/stopBpmnProcess")
	public void stopBpmnProcess(HttpServletRequest request, HttpServletResponse response) {
		String bpmnType = request.getParameter("bpmnType");
		String ticketId = request.getParameter("ticketId");
		BpmnExecutionInfo execution = new BpmnExecutionInfo();
		execution.setBpmnType(bpmnType);
		execution.setTicketId(ticketId);
		// Stop and delete take only type and key, so no userId is recorded for either.
		ProcessResult bpmnResult = freeBpmnService.stopBpmnProcess(execution);
		JsonUtil.outPutPRToJSON(bpmnResult, response);
	}

	/**
	 * 删除当前的流程
	 */
	@RequestMapping("/deleteBpmnProcess")
	public void deleteBpmnProcess(HttpServletRequest request, HttpServletResponse response) {
		String bpmnType = request.getParameter("bpmnType");
		String ticketId = request.getParameter("ticketId");
		BpmnExecutionInfo execution = new BpmnExecutionInfo();
		execution.setBpmnType(bpmnType);
		execution.setTicketId(ticketId);
		ProcessResult bpmnResult = freeBpmnService.deleteBpmnProcess(execution);
		JsonUtil.outPutPRToJSON(bpmnResult, response);
	}

	/**
	 * 任务批量撤回
	 */
	@RequestMapping("/batchRevokeBpmnTask")
	public void batchRevokeBpmnTask(HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		String bpmnType = request.getParameter("bpmnType");
		// Several business keys arrive in this one string, and splitting them is left to
		// batchRevokeBpmnTask.
		String ticketIds = request.getParameter("ticketIds");
		ProcessResult bpmnResult = freeBpmnService.batchRevokeBpmnTask(userId, bpmnType,
				ticketIds, JsonUtil.decodeString(""));
		JsonUtil.outPutPRToJSON(bpmnResult, response);
	}

	/**
	 * 任务批量回退
	 */
	@RequestMapping("/batchReturnBpmnTask")
	public void batchReturnBpmnTask(HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		String bpmnType = request.getParameter("bpmnType");
		// This takes the same inputs as the batch revoke handler but calls the return operation
		// instead.
		String ticketIds = request.getParameter("ticketIds");
		ProcessResult bpmnResult = freeBpmnService.batchReturnBpmnTask(userId, bpmnType,
				ticketIds, JsonUtil.decodeString(""));
		JsonUtil.outPutPRToJSON(bpmnResult, response);
	}

	/**
	 * 根据用户ID，流程类型及业务键获取用户权限信息
	 */
	@RequestMapping("/getPrivilege")
	public void getPrivilegeByUserIdBpmnTypeAndTicketId(HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		String bpmnType = request.getParameter("bpmnType");
		String ticketId = request.getParameter("ticketId");
		// Plain strings are passed here instead of a BpmnExecutionInfo, in the order userId,
		// bpmnType, ticketId.
		ProcessResult bpmnPR = unifyService.queryPriByUserIdAndBpmnTypeAndTicketId(userId, bpmnType,
				ticketId);
		JsonUtil.outPutPRToJSON(bpmnPR, response);
	}

	/**
	 * 流程一次性补录
	 * 
	 * @throws BpmnException
	 */
	@RequestMapping("/oneStepCompleteBpmnProcess")
	public void oneStepCompleteBpmnProcess(HttpServletRequest request, HttpServletResponse response)
			throws BpmnException {
		String userId = request.getParameter("userId");
		String bpmnType = request.getParameter("bpmnType");
		String ticketId = request.getParameter("ticketId");
		String variables = request.getParameter("variable");
		BpmnExecutionInfo execution = new BpmnExecutionInfo();
		execution.setUserId(userId);
		execution.setBpmnType(bpmnType);
		execution.setTicketId(ticketId);
		execution.setVariable(variables);
		// The runnable processes are found first, using the same lookup as getProcess with this
		// same execution info.
		ProcessResult bpmnProcess = unifyService.queryBpmnProcess(execution);
		// A null ProcessResult is turned into a null list, which skips the loop below.
		List<BpmnProcess> processArr = bpmnProcess == null ? null : (List<BpmnProcess>) bpmnProcess.getResult();
		// If no process is run, this empty result is what gets written out.
		ProcessResult stringProcessResults = new ProcessResult();// 结果返回: 无可执行的动作时为失败
		if (processArr != null) {
			// Only the first process is executed, because the break ends the loop after one call.
			// For example, with three processes returned, just the first goes to
			// runOneStepCompleteProcess, and an empty list keeps the default result.
			for (BpmnProcess process : processArr) {
				stringProcessResults = freeBpmnService.runOneStepCompleteProcess(execution, process);
				break; // 一次执行即走到流程结束
			}
		}
		// The output is either the service's result or the default from above, and in both cases
		// it is written as JSON.
		JsonUtil.outPutPRToJSON(stringProcessResults, response);
	}

}
