/*
 * Answers the process-trail queries for one process instance, identified by business key
 * (ticketId) and process type (bpmnType). Each handler reads raw string parameters from the
 * request and hands them to ScanBpmnLogService or BpmnTemplateDefService. It then writes a
 * ProcessResult to the response as JSON through JsonUtil. Both services are set through the
 * setters and stay null until then.
 */
package com.hq.bpmn.unify.controller;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.processinstance.bean.BpmnExecutionInfo;
import com.hq.bpmn.templatedef.service.BpmnTemplateDefService;
import com.hq.bpmn.unify.service.ScanBpmnLogService;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 流程留痕查询业务
 */
@RequestMapping("/scanBpmnLog")
public class ScanBpmnLogController {

	/**
	 * Used only by the root mapping, in its second step.
	 */
	public BpmnTemplateDefService templateDefService;

	public ScanBpmnLogService scanBpmnLogService;

	public void setBpmnTemplateDefService(BpmnTemplateDefService templateDefService) {
		this.templateDefService = templateDefService;
	}

	public void setScanBpmnLogService(ScanBpmnLogService scanBpmnLogService) {
		this.scanBpmnLogService = scanBpmnLogService;
	}

	/**
	 * 根据流程定义类型和业务主键获取流程定义信息
	 */
	@RequestMapping("")
	public void findTemDefByBpmnTypeAndTicketId(HttpServletRequest request, HttpServletResponse response) {
		// A missing parameter arrives as null and is forwarded as null, since nothing here
		// validates it.
		String ticketId = request.getParameter("ticketId");
		String bpmnType = request.getParameter("bpmnType");
		BpmnExecutionInfo executionInfo = new BpmnExecutionInfo();
		executionInfo.setTicketId(ticketId);
		executionInfo.setBpmnType(bpmnType);
		// 1.根据业务主键和流程类型查流程定义ID
		String templateDefId = scanBpmnLogService.queryTemDefIdByTicketIdAndBpmnType(executionInfo);
		// 2.根据流程定义ID获取流程定义信息
		ProcessResult queryPR = templateDefService.queryTemplateDefById(templateDefId);
		JsonUtil.outPutPRToJSON(queryPR, response);
	}

	/**
	 * 查询所有已走节点的流程记录
	 */
	@RequestMapping("/findAllNodesHitoryPath")
	public void findAllNodesHitoryPath(HttpServletRequest request, HttpServletResponse response) {
		String ticketId = request.getParameter("ticketId");
		String bpmnType = request.getParameter("bpmnType");
		// bpmnType comes first and ticketId second here, the reverse of the order they are read.
		ProcessResult queryPR = scanBpmnLogService.queryHistoryPath(bpmnType, ticketId);
		JsonUtil.outPutPRToJSON(queryPR, response);
	}

	/**
	 * 拼接流程留痕JSON数据
	 */
	@RequestMapping("/spliceBpmnLogInfo")
	public void spliceBpmnLogInfo(HttpServletRequest request, HttpServletResponse response) {
		String ticketId = request.getParameter("ticketId");
		String bpmnType = request.getParameter("bpmnType");
		String mode = request.getParameter("mode");
		// groupSize, startX and startY stay strings, so any number parsing happens in the service.
		String groupSize = request.getParameter("groupSize");
		String startX = request.getParameter("startX");
		String startY = request.getParameter("startY");
		Map returnMap = scanBpmnLogService.dynamicSpliceBpmnLogJsonInfo(ticketId,
				bpmnType, mode, groupSize, startX, startY);
		// The service returns a bare Map, so this handler wraps it itself and always sets success
		// to true.
		ProcessResult<Map> result = new ProcessResult<>();
		result.setMessage(JsonUtil.decodeString(""));
		result.setResult(returnMap);
		result.setSuccess(true);
		JsonUtil.outPutPRToJSON(result, response);
	}

}
