/*
 * Persistence contract for BpmnVariable records: list by process definition id, insert, update
 * from a string map, and delete either by one id or by process definition.
 */
package com.hq.bpmn.unify.dao;

import com.hq.bpmn.unify.bean.BpmnVariable;

import java.util.List;
import java.util.Map;

public interface BpmnVariableDao {

	List<BpmnVariable> selectVariableByProDefId(String proDefId);
	
	void insertBpmnVariable(BpmnVariable bpmnVariable);

	int updateBpmnVariable(Map<String, String> map);

	void deleteBpmnVariable(String id);
	
	void deleteBpmnVariableByProDefId(String proDefId);

}
