/*
 * Declares data access for custom buttons: lookups by key array, key list, single key, name or id,
 * a full listing, an insert, an update from a string map, and a delete by id.
 */
package com.hq.bpmn.templatedef.dao;

import com.hq.bpmn.processinstance.bean.BpmnCustomButton;

import java.util.List;
import java.util.Map;

public interface BpmnCustomButtonDao {

	/**
	 * Takes the same kind of keys as the list variant below, but in an array instead of a List.
	 */
	List<BpmnCustomButton> selectCustomButtonsByButtonKey(String[] buttonKey);

	/**
	 * 根据按钮key列表查询自定义按钮
	 */
	List<BpmnCustomButton> selectCustomButtonsByButtonKeys(List<String> buttonKey);

	List<BpmnCustomButton> selectCustomButtons();

	/**获取sys_id
	 */
	String selectSysId();

	/**新增自定义按钮
	 * @param bpmnCustomButton
	 */
	int addTempCustomButton(BpmnCustomButton bpmnCustomButton);

	/**根据主键id 更新自定义按钮
	 * @param param
	 */
	int updateBpmnTempCustomButtonById(Map<String, String> param);


	int deleteBpmnTempCustomButtonById(String id);
	
	List<BpmnCustomButton> selectCustomButtonsByButtonName(String buttonName);
	BpmnCustomButton selectCustomButtonsById(String id);
	
	List<BpmnCustomButton> selectCustomButtonsByKey(String buttonKey);
	
	List<BpmnCustomButton> selectSequenceButtonsById(String id);
	
}
