/*
 * Service operations over custom buttons, each wrapped in ProcessResult: add, delete, update from
 * a string map, fetch by id, and list all.
 */
package com.hq.bpmn.templatedef.service;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.processinstance.bean.BpmnCustomButton;

import java.util.List;
import java.util.Map;

/**
 * Add, delete and update all return a button list rather than the single button they changed.
 */
public interface BpmnTempCustomButtonService{
	
	/**
	 * 新增自定义按钮
	 * @param bpmnCustomButton
	 */
	ProcessResult<List<BpmnCustomButton>> addTempCustomButton(BpmnCustomButton bpmnCustomButton);

	
	/**根据主键id删除自定义按钮
	 * @param id
	 */
	ProcessResult<List<BpmnCustomButton>> deleteBpmnTempCustomButtonById(String id);

	/**根据主键id 更新自定按钮
	 * @param param
	 */
	ProcessResult<List<BpmnCustomButton>> updateBpmnTempCustomButtonById(Map<String, String> param);

	/**根据ID查找自定义按钮
	 * @param id
	 */
	ProcessResult<BpmnCustomButton> selectCustomButtonsById(String id);
	
	ProcessResult<List<BpmnCustomButton>> selectCustomButtons();

}
