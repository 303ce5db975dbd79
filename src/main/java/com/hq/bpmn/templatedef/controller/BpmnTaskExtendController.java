/*
 * Handles one endpoint that stores a single task-extension record built entirely from fixed
 * values, without reading the request. The record's string fields come from JsonUtil.decodeString
 * and its flags are set as constants. The injected service then persists the record.
 */
package com.hq.bpmn.templatedef.controller;

import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.processinstance.bean.BpmnTaskExtend;
import com.hq.bpmn.templatedef.service.BpmnTaskExtendService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 流程任务插件 Web层
 *
 */
@RequestMapping("/BpmnTaskExtend")
public class BpmnTaskExtendController {

	 public Logger logger = Logger.getLogger(BpmnTaskExtendController.class);
	 
	 /**
	  * Set only through setBpmnTaskExtendService. The handler calls it without a null check, so it
	  * must be injected before any request arrives.
	  */
	 public BpmnTaskExtendService bpmnTaskExtendService;

	 @RequestMapping("/addBpmnTaskExtend")
	 public void addBpmnTaskExtend(HttpServletRequest req,
	   HttpServletResponse resp) {
	  BpmnTaskExtend extend = new BpmnTaskExtend();
	  extend.setId(JsonUtil.decodeString("555"));//主键
	  extend.setProcessDefinitionId(JsonUtil.decodeString("ul^{~}Zqo999"));//流程模板ID
	  extend.setTaskKey(JsonUtil.decodeString("zy|377"));//节点key值
	  extend.setCreateSubTask(true);//是否生成子任务
	  extend.setCustomButton(JsonUtil.decodeString("cuwxll86<"));//自定义按钮Key
	  extend.setToBeReceived(true);//是否待签收
	  extend.setToBeRevoked(false);//是否可撤回
	  // Nothing is written to resp, so no JSON result reaches the caller.
	  bpmnTaskExtendService.addTaskExtend(extend);
	 }

	 public void setBpmnTaskExtendService(BpmnTaskExtendService bpmnTaskExtendService) {
	  this.bpmnTaskExtendService = bpmnTaskExtendService;
	 }
	}
