/*
 * Handles operations on a single ticket's process: reading its state, preconditions, variables,
 * path, historic nodes, process details and sub-tasks. It also starts a process, advances it, and
 * creates and executes sub-tasks. Each handler reads its request parameters and builds a
 * BpmnExecutionInfo for ticket-level calls or a BpmnSubTask for sub-task calls. It then delegates
 * to one service method and writes the ProcessResult to the response as JSON through JsonUtil.
 * Path and historic-node lookups go to BpmnPathService, and every other call goes to
 * ProcessInstanceService. Both services are set through setters and must be injected before
 * requests are handled. The class has no class-level request mapping, so each method's path is
 * used as written.
 */
package com.hq.bpmn.processinstance.controller;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.processinstance.bean.BpmnExecutionInfo;
import com.hq.bpmn.processinstance.bean.BpmnProcess;
import com.hq.bpmn.processinstance.bean.BpmnSubTask;
import com.hq.bpmn.processinstance.service.BpmnPathService;
import com.hq.bpmn.processinstance.service.ProcessInstanceService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.springframework.web.bind.annotation.RequestMapping;

public class ProcessInstanceController {
	public Logger logger = Logger.getLogger(ProcessInstanceController.class);
	public ProcessInstanceService processInstanceService;
	public BpmnPathService bpmnPathService;

	public void setProcessInstanceService(ProcessInstanceService processInstanceService) {
		this.processInstanceService = processInstanceService;
	}

	public void setBpmnPathService(BpmnPathService bpmnPathService) {
		this.bpmnPathService = bpmnPathService;
	}

	@RequestMapping("/getBpmnState")
	public void getBpmnState(HttpServletRequest request, HttpServletResponse response) {
		String bpmnType = request.getParameter("bpmnType");
		String ticketId = request.getParameter("ticketId");

		BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
		bpmnExecutionInfo.setBpmnType(bpmnType);
		bpmnExecutionInfo.setTicketId(ticketId);

		// The instance is identified by type and ticket only; no user ID is read, so the same
		// inputs give the same lookup whoever asks.
		ProcessResult processResult = 
			processInstanceService.queryBpmnState(bpmnExecutionInfo);
		JsonUtil.outPutPRToJSON(processResult, response);

	}

	@RequestMapping("/getPreAction")
	public void getBpmnPreAction(HttpServletRequest request, HttpServletResponse response) {
		String bpmnType = request.getParameter("bpmnType");
		String ticketId = request.getParameter("ticketId");
		// The process parameter must hold a JSON object. json-lib copies its properties into a new
		// BpmnProcess through the bean's setters.
		JSONObject processJSON = JSONObject.fromObject(request.getParameter("process"));
		BpmnProcess bpmnProcess = (BpmnProcess) JSONObject.toBean(processJSON, BpmnProcess.class);

		BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
		bpmnExecutionInfo.setBpmnType(bpmnType);
		bpmnExecutionInfo.setTicketId(ticketId);

		// The parsed process travels beside the execution info rather than inside it, so the
		// service receives both.
		ProcessResult processResult = processInstanceService.queryBpmnPreAction(bpmnExecutionInfo,
				bpmnProcess);
		JsonUtil.outPutPRToJSON(processResult, response);
	}

	@RequestMapping("/getProcessVariables")
	public void getProcessVariables(HttpServletRequest request, HttpServletResponse response) {
		String bpmnType = request.getParameter("bpmnType");
		String ticketId = request.getParameter("ticketId");
		// 初始化执行流程信息
		BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
		bpmnExecutionInfo.setBpmnType(bpmnType);
		bpmnExecutionInfo.setTicketId(ticketId);

		// Uses the same type-and-ticket pair as getBpmnState, without user or variable fields.
		ProcessResult processResult = processInstanceService.queryProcessVariables(bpmnExecutionInfo);
		JsonUtil.outPutPRToJSON(processResult, response);
	}

	@RequestMapping("/setProcess")
	public void setBpmnProcess(HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		String bpmnType = request.getParameter("bpmnType");
		String ticketId = request.getParameter("ticketId");
		String processJson = request.getParameter("process");
		String variable = request.getParameter("variable");

		// Parsed the same way as in getPreAction. Unlike that call, userId and the raw variable
		// string are also put into the execution info for runBpmnProcess.
		JSONObject processJSON = JSONObject.fromObject(processJson);
		BpmnProcess bpmnProcess = (BpmnProcess) JSONObject.toBean(processJSON, BpmnProcess.class);
		BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
		bpmnExecutionInfo.setUserId(userId);
		bpmnExecutionInfo.setBpmnType(bpmnType);
		bpmnExecutionInfo.setTicketId(ticketId);
		// The variable string is stored unparsed; the controller does not check its format.
		bpmnExecutionInfo.setVariable(variable);
		ProcessResult processResult = processInstanceService.runBpmnProcess(bpmnExecutionInfo,
				bpmnProcess);
		JsonUtil.outPutPRToJSON(processResult, response);

	}

	@RequestMapping("/newProcess")
	public void startBpmnProcess(HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		String ticketId = request.getParameter("ticketId");
		String bpmnType = request.getParameter("bpmnType");
		String variable = request.getParameter("variable");

		BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
		bpmnExecutionInfo.setUserId(userId);
		bpmnExecutionInfo.setBpmnType(bpmnType);
		bpmnExecutionInfo.setTicketId(ticketId);
		bpmnExecutionInfo.setVariable(variable);
		// Carries the same four fields as setProcess but no process JSON, so createBpmnProcess
		// receives only the execution info.
		ProcessResult processResult = processInstanceService.createBpmnProcess(bpmnExecutionInfo);
		JsonUtil.outPutPRToJSON(processResult, response);
	}

	@RequestMapping("/getPath")
	public void getBpmnPath(HttpServletRequest request, HttpServletResponse response) {
		String bpmnType = request.getParameter("bpmnType");
		String ticketId = request.getParameter("ticketId");

		BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
		bpmnExecutionInfo.setBpmnType(bpmnType);
		bpmnExecutionInfo.setTicketId(ticketId);

		// Routed to BpmnPathService rather than ProcessInstanceService, with only type and ticket
		// set.
		ProcessResult processResult = bpmnPathService.queryBpmnPath(bpmnExecutionInfo);
		JsonUtil.outPutPRToJSON(processResult, response);
	}

	@RequestMapping("/getHisNode")
	public void getBpmnHisNode(HttpServletRequest request, HttpServletResponse response) {
		String bpmnType = request.getParameter("bpmnType");
		String ticketId = request.getParameter("ticketId");

		BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
		bpmnExecutionInfo.setBpmnType(bpmnType);
		bpmnExecutionInfo.setTicketId(ticketId);

		// Also routed to BpmnPathService with the same two fields as getPath, but asks for
		// historic nodes instead of the path.
		ProcessResult processResult = bpmnPathService.queryBpmnHisNod(bpmnExecutionInfo);
		JsonUtil.outPutPRToJSON(processResult, response);
	}

	@RequestMapping("/getProcess")
	public void getBpmnProcess(HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		String bpmnType = request.getParameter("bpmnType");
		String ticketId = request.getParameter("ticketId");
		String variable = request.getParameter("variable");

		BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
		bpmnExecutionInfo.setUserId(userId);
		bpmnExecutionInfo.setBpmnType(bpmnType);
		bpmnExecutionInfo.setTicketId(ticketId);
		bpmnExecutionInfo.setVariable(variable);
		// Fills the same four fields as startBpmnProcess but only queries; nothing is created.
		ProcessResult processResult = processInstanceService.queryBpmnProcess(bpmnExecutionInfo);
		JsonUtil.outPutPRToJSON(processResult, response);
	}

	/**
	 * 获取指定任务的子任务列表
	 */
	@SuppressWarnings({"rawtypes" })
	@RequestMapping("/getSubTask")
	public void getSubTask(HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		String bpmnType = request.getParameter("bpmnType");
		String ticketId = request.getParameter("ticketId");
		String variable = request.getParameter("variable");

		BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
		bpmnExecutionInfo.setUserId(userId);
		bpmnExecutionInfo.setBpmnType(bpmnType);
		bpmnExecutionInfo.setTicketId(ticketId);
		bpmnExecutionInfo.setVariable(variable);
		// Sends all four fields, including userId and variable, although the lookup is keyed by
		// the ticket's process.
		ProcessResult processResult = processInstanceService.queryBpmnSubTask(bpmnExecutionInfo);
		JsonUtil.outPutPRToJSON(processResult, response);
	}

	/**
	 * 创建指定任务的子任务
	 */
	@RequestMapping("/createSubTask")
	public void createSubTask(HttpServletRequest request, HttpServletResponse response) {
		String parentTaskId = request.getParameter("parentTaskId");
		String subTaskAssignee = request.getParameter("subTaskAssignee");
		String subTaskName = request.getParameter("subTaskName");
		String isProxy = request.getParameter("isProxy");

		BpmnSubTask bpmnSubTask = new BpmnSubTask();
		bpmnSubTask.setParentTaskId(parentTaskId);
		bpmnSubTask.setSubTaskAssignee(subTaskAssignee);
		bpmnSubTask.setSubTaskName(subTaskName);
		// The owner is set to the assignee, so a new sub-task is owned by the person it is
		// assigned to; no separate owner parameter is read.
		bpmnSubTask.setSubTaskOwner(subTaskAssignee);
		// isProxy is passed on as raw text; the controller does not parse or check it.
		bpmnSubTask.setIsProxy(isProxy);
		ProcessResult processResult = processInstanceService.createSubTask(bpmnSubTask);
		JsonUtil.outPutPRToJSON(processResult, response);
	}

	/**
	 * 执行子任务
	 */
	@RequestMapping("/exeSubTask")
	public void exeSubTask(HttpServletRequest request, HttpServletResponse response) {
		String taskId = request.getParameter("taskId");
		BpmnSubTask bpmnSubTask = new BpmnSubTask();
		// Only the task ID is set, so every other BpmnSubTask field keeps its default when passed
		// to exeSubTask.
		bpmnSubTask.setTaskId(taskId);
		ProcessResult processResult = processInstanceService.exeSubTask(bpmnSubTask);
		JsonUtil.outPutPRToJSON(processResult, response);
	}
}
