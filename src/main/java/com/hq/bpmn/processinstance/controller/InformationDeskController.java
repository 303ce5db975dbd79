/*
 * Serves the task-list endpoints under /process. It lists a user's pending tasks, with or without
 * a category, and lists completed tasks. It also reads batch preconditions and batch order,
 * returns the SQL behind the pending-task query, and completes tasks in batches. Every handler
 * reads request parameters and passes them to one method on the injected InformationDeskService,
 * either packed into a BpmnExecutionInfo or as plain arguments. It then writes the returned
 * ProcessResult to the response as JSON through JsonUtil. The service is set through its setter
 * and must be injected before requests arrive, since no handler checks it for null.
 */
package com.hq.bpmn.processinstance.controller;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.processinstance.bean.BpmnExecutionInfo;
import com.hq.bpmn.processinstance.service.InformationDeskService;
import com.hq.bpmn.unify.bean.BatchTicketVariable;
import com.hq.bpmn.unify.bean.TicketVariable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.log4j.Logger;
import org.springframework.web.bind.annotation.RequestMapping;

@RequestMapping("/process")
public class InformationDeskController {
	public Logger logger = Logger.getLogger(InformationDeskController.class);
	public InformationDeskService informationDeskService;

	public void setInformationDeskService(InformationDeskService informationDeskService) {
		this.informationDeskService = informationDeskService;
	}

	/**
	 * 查询指定用户相关类别的待办任务 输入参数：用户ID、类别 输出参数：该用户相关类别中所有待办任务 json格式
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@RequestMapping("/findWaitingTasksByUserAndCategory")
	public void getWaitingTasksByUserAndCategory(HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		String bpmnType = request.getParameter("bpmnType");

		BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
		bpmnExecutionInfo.setUserId(userId);
		bpmnExecutionInfo.setBpmnType(bpmnType);
		// Timing covers only the service call, not JSON output, so the logged figure measures the
		// query alone.
		long startTime = System.currentTimeMillis();
		ProcessResult result = informationDeskService.queryNativeWaitingTasksByUserAndCategory(bpmnExecutionInfo);
		long elapsedTime = System.currentTimeMillis() - startTime;
		// Logs elapsed milliseconds and the number of tasks returned. The cast assumes the service
		// put a List in the result. The message is built before logger.debug is called, so the
		// size is computed even when debug logging is off.
		logger.debug(new StringBuilder(JsonUtil.decodeString(""))
				.append(elapsedTime).append(JsonUtil.decodeString(""))
				.append(((List) result.getResult()).size()).toString());

		JsonUtil.outPutPRToJSON(result, response);
	}

	@SuppressWarnings({"rawtypes"})
	@RequestMapping("/findWaitingTasksByUser")
	public void findWaitingTasksByUser(HttpServletRequest request, HttpServletResponse response)
	{
		String userId = request.getParameter("userId");
		// Unlike the category variant, the user ID goes straight to the service without a
		// BpmnExecutionInfo, and no timing is logged.
		ProcessResult processResult = informationDeskService.queryNativeWaitingTasksByUser(userId);
		JsonUtil.outPutPRToJSON(processResult, response);
	}
	
	/**
	 * 查询批量处理流程前置条件
	 */
	@RequestMapping("")
	public void getBatchBpmnPreAction(HttpServletRequest request, HttpServletResponse response) {
		String bpmnType = request.getParameter("bpmnType");
		String bpmnBatchTransition = request.getParameter("bpmnBatchTransition");

		// Both parameters pass through unchanged; a missing parameter reaches the service as null.
		ProcessResult processResult = informationDeskService.queryBatchBpmnPreAction(bpmnType, bpmnBatchTransition);
		JsonUtil.outPutPRToJSON(processResult, response);
	}

	/**
	 * 批量执行待办任务
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@RequestMapping("/batchCompleteTasks")
	public void completeBatchTasks(HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		String bpmnType = request.getParameter("bpmnType");
		String bpmnBatchTransition = request.getParameter("bpmnBatchTransition");
		String bpmnTaskVariable = request.getParameter("bpmnTaskVariable");
		// 传入任务变量时，按各任务变量批量执行并流转到下一任务
		if (bpmnTaskVariable != null && !bpmnTaskVariable.equals(JsonUtil.decodeString(""))) {
			// json-lib uses this map to learn that the nested ticketVariables property holds
			// TicketVariable elements. Without it, those entries would not be built as
			// TicketVariable beans.
			Map classMap = new HashMap();
			classMap.put("ticketVariables", TicketVariable.class);
			JSONArray jsonArray = JSONArray.fromObject(bpmnTaskVariable);
			// The parameter must hold a JSON array, and each element becomes one
			// BatchTicketVariable. Arrays.asList wraps the array in a fixed-size list, so adding
			// or removing entries later throws UnsupportedOperationException.
			List beans = Arrays.asList((BatchTicketVariable[]) JSONArray.toArray(jsonArray, BatchTicketVariable.class, classMap));
			ProcessResult processResult = informationDeskService.batchCompleteBpmnTaskWithNextTask(userId, bpmnType,
				beans, bpmnBatchTransition);
			JsonUtil.outPutPRToJSON(processResult, response);
			return;
		} else
		{
			// ticketIds is read as one string and stored as the single ticket ID field; the
			// controller does not split it into separate tickets.
			String ticketId = request.getParameter("ticketIds");
			String variable = request.getParameter("variable");

			BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
			bpmnExecutionInfo.setUserId(userId);
			bpmnExecutionInfo.setBpmnType(bpmnType);
			bpmnExecutionInfo.setTicketId(ticketId);
			bpmnExecutionInfo.setVariable(variable);

			// The transition name is passed beside the execution info rather than inside it, as in
			// the per-task path.
			ProcessResult processResult = informationDeskService.batchCompleteBpmnTask(bpmnExecutionInfo, bpmnBatchTransition);
			JsonUtil.outPutPRToJSON(processResult, response);
		}
	}

	/**
	 * 获取已处理流程
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@RequestMapping("/completedTask")
	public void findCompletedTasksByUserAndCategory(HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		String bpmnType = request.getParameter("bpmnType");

		// Passes userId and bpmnType as plain arguments rather than through a BpmnExecutionInfo.
		ProcessResult processResult = informationDeskService.queryHisTaskByUserAndCategory(userId, bpmnType);

		JsonUtil.outPutPRToJSON(processResult, response);
	}

	/**
	 * 获取批量处理顺序
	 */
	@RequestMapping("/getBatchSequence")
	public void getBathCompleteSequence(HttpServletRequest request, HttpServletResponse response) {
		String bpmnType = request.getParameter("bpmnType");
		String userId = request.getParameter("userId");

		BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
		bpmnExecutionInfo.setUserId(userId);
		bpmnExecutionInfo.setBpmnType(bpmnType);
		// Takes the same user and type inputs as the pending-task query, but asks for the batch
		// processing order instead of the tasks.
		ProcessResult processResult = informationDeskService.queryBathCompleteSequence(bpmnExecutionInfo);
		JsonUtil.outPutPRToJSON(processResult, response);
	}

	/**
	 * 获取待办任务原生SQL语句
	 */
	@RequestMapping("/getSqlOfWaitingTask")
	public void getSqlOfNativeWaitingTasksByUserCategory(HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		String bpmnType = request.getParameter("bpmnType");
		BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
		bpmnExecutionInfo.setUserId(userId);
		bpmnExecutionInfo.setBpmnType(bpmnType);
		// Returns the query text rather than the tasks, for the same userId and bpmnType inputs as
		// findWaitingTasksByUserAndCategory.
		ProcessResult processResult = informationDeskService.querySqlOfNativeWaitingTasksByUserCategory(bpmnExecutionInfo);
		JsonUtil.outPutPRToJSON(processResult, response);
	}
}
