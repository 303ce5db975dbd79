/*
 * Inserts, updates, deletes and fetches sub-task records, with deletion keyed by task id and
 * lookup by id.
 */
package com.hq.bpmn.processinstance.dao;

import com.hq.bpmn.processinstance.bean.BpmnSubTask;

import java.util.Map;

public interface BpmnSubTaskDao {
	void insertBpmnSubTask(BpmnSubTask entity);

	public int updateBpmnSubTask(Map<String, String> map);

	void deleteBpmnSubTaskById(String taskId);

	BpmnSubTask selectBpmnSubTask(String id);
}
