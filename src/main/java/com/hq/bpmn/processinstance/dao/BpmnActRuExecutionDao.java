/*
 * Updates a running execution's business key and lists process and activity ids for an execution
 * id.
 */
package com.hq.bpmn.processinstance.dao;

import java.util.List;
import java.util.Map;

public interface BpmnActRuExecutionDao {
	public int updateBusinessKeybyInsID(Map<String, String> map);

	public List<Map<String, String>> selectPiIdAndActIdByExecutionId(String taskInstId);
}
