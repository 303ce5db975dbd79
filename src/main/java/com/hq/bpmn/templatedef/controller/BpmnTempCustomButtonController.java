/*
 * Routes requests for template custom buttons to BpmnTempCustomButtonService and writes each
 * ProcessResult back as JSON via JsonUtil.outPutPRToJSON. Request parameter names come from
 * JsonUtil.decodeString, and the add and update handlers reuse the same decoded keys. Adding
 * builds a BpmnCustomButton with type and order parsed to integers. Updating sends every field to
 * the service as a raw string in a map. The service is injected through its setter, and every
 * handler uses it without a null check.
 */
package com.hq.bpmn.templatedef.controller;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.processinstance.bean.BpmnCustomButton;
import com.hq.bpmn.templatedef.service.BpmnTempCustomButtonService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 模板自定义按钮 Web层
 *
 */
@RequestMapping("/templateCustomButton")
public class BpmnTempCustomButtonController {

	public Logger logger = Logger.getLogger(BpmnTempCustomButtonController.class);

	public BpmnTempCustomButtonService bpmnTempCustomButtonService;

	public void setBpmnTempCustomButtonService(
			BpmnTempCustomButtonService bpmnTempCustomButtonService) {
		this.bpmnTempCustomButtonService = bpmnTempCustomButtonService;
	}

	/**
	 * 查询
	 * 
	 * @param req
	 * @param resp
	 */
	@RequestMapping("/findTempCustomButton")
	public void selectTempCustomButton(HttpServletRequest req,
			HttpServletResponse resp) {
		// Returns every stored button without reading the request.
		ProcessResult result = bpmnTempCustomButtonService
				.selectCustomButtons();
		JsonUtil.outPutPRToJSON(result, resp);
	}
	
	/**
	 * 新增
	 * 
	 * @param req
	 * @param resp
	 */
	@RequestMapping("/addBpmnTempCustomButton")
	public void addBpmnTempCustomButton(HttpServletRequest req,
			HttpServletResponse resp) {
		String buttonName = req.getParameter(JsonUtil.decodeString("cuwxllIgfm"));//按钮名称
		String buttonKey = req.getParameter(JsonUtil.decodeString("cuwxllNcr"));//按钮标示
		String buttonType = req.getParameter(JsonUtil.decodeString("cuwxllS\u007fym"));//按钮类型
		String buttonOrder = req.getParameter(JsonUtil.decodeString("cuwxllJvmmy"));//排序
		BpmnCustomButton customButton = new BpmnCustomButton();
		customButton.setButtonName(buttonName);
		customButton.setButtonKey(buttonKey);
		// buttonType is converted only when it is non-null and differs from the decoded constant,
		// otherwise it is left unset. A non-numeric value makes Integer.valueOf throw
		// NumberFormatException.
		if(!JsonUtil.decodeString("").equals(buttonType)&&buttonType!=null){
			customButton.setButtonType(Integer.valueOf(buttonType));
		}
		// buttonOrder follows the same rule as buttonType.
		if(!JsonUtil.decodeString("").equals(buttonOrder)&&buttonOrder!=null){
			customButton.setButtonOrder(Integer.valueOf(buttonOrder));
		}
		ProcessResult result = bpmnTempCustomButtonService
				.addTempCustomButton(customButton);
		JsonUtil.outPutPRToJSON(result, resp);
	}
	
	/**
	 * 根据主键ID修改
	 * 
	 * @param req
	 * @param resp
	 */
	@RequestMapping("/updateTempCustomButtonById")
	public void updateTempCustomButtonById(HttpServletRequest req,
			HttpServletResponse resp) {
		String id = req.getParameter(JsonUtil.decodeString("jf"));
		String buttonName = req.getParameter(JsonUtil.decodeString("cuwxllIgfm"));//按钮名称
		String buttonKey = req.getParameter(JsonUtil.decodeString("cuwxllNcr"));//按钮标示
		String buttonType = req.getParameter(JsonUtil.decodeString("cuwxllS\u007fym"));//按钮类型
		String buttonOrder = req.getParameter(JsonUtil.decodeString("cuwxllJvmmy"));
		// Keys are the same decoded strings used to read the parameters, so each value appears in
		// the map under its request name. Missing parameters are stored as null, and buttonType
		// and buttonOrder stay unparsed strings.
		Map<String,String> paramaterMap=new HashMap<String,String >();
		BpmnCustomButton customButton=new BpmnCustomButton();
		customButton.setId(id);
		paramaterMap.put(JsonUtil.decodeString("jf"), id);
		paramaterMap.put(JsonUtil.decodeString("cuwxllIgfm"), buttonName);
		paramaterMap.put(JsonUtil.decodeString("cuwxllNcr"), buttonKey);
		paramaterMap.put(JsonUtil.decodeString("cuwxllS\u007fym"), buttonType);
		paramaterMap.put(JsonUtil.decodeString("cuwxllJvmmy"), buttonOrder);
		ProcessResult result = bpmnTempCustomButtonService
		.updateBpmnTempCustomButtonById(paramaterMap);
		JsonUtil.outPutPRToJSON(result, resp);
	}
	
	/**
	 * 删除
	 * 
	 * @param req
	 * @param resp
	 */
	@RequestMapping("/deleteTempCustomButtonById")
	public void deleteTempCustomButtonById(HttpServletRequest req,
			HttpServletResponse resp) {
		String id = req.getParameter(JsonUtil.decodeString("jf"));
		// A missing id reaches the delete call as null, with no check made before it.
		ProcessResult result = bpmnTempCustomButtonService.deleteBpmnTempCustomButtonById(id);
		JsonUtil.outPutPRToJSON(result, resp);
	}
	
	/**
	 * 查询
	 * 
	 * @param req
	 * @param resp
	 */
	@RequestMapping("/selectTempCustomButtonById")
	public void selectTempCustomButtonById(HttpServletRequest req,
			HttpServletResponse resp) {
		String id = req.getParameter(JsonUtil.decodeString("jf"));
		ProcessResult result = bpmnTempCustomButtonService.selectCustomButtonsById(id);
		JsonUtil.outPutPRToJSON(result, resp);
	}
}
