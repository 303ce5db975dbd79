/*
 * Persists per-task extension settings of a process definition: list by definition id, single
 * lookup by definition id and task key, insert, update with a string map, and delete by id or
 * definition id.
 */
package com.hq.bpmn.processinstance.dao;

import com.hq.bpmn.processinstance.bean.BpmnTaskExtend;

import java.util.List;
import java.util.Map;

public interface BpmnTaskExtendDao {

	public List<BpmnTaskExtend> selectTaskExtendByProDefId(String id);

	public BpmnTaskExtend selectTaskExtendByProDefIdAndTaskKey(BpmnTaskExtend bpmnTaskExtend);

	public void insertBpmnTaskExtend(BpmnTaskExtend bpmnTaskExtend);

	public int updateBpmnTaskExtend(Map<String, String> map);

	public void deleteBpmnTaskExtend(String id);


	/**
	 * Same lookup as the bean-based overload, but the definition id and task key are passed in a
	 * map.
	 */
	public BpmnTaskExtend selectTaskExtendByProDefIdAndTaskKey(Map<String, Object> map);

	void deleteBpmnTaskExtendByProDefId(String processDefinitionId);

}
