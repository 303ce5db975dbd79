/*
 * Persists sequence-flow extension records of a process definition. Lists can be selected by
 * definition id alone, or together with a key or batch value passed in a map. Records are inserted
 * as beans, updated by id with a string map, and deleted by definition id.
 */
package com.hq.bpmn.processinstance.dao;

import com.hq.bpmn.processinstance.bean.BpmnSequenceExtend;

import java.util.List;
import java.util.Map;

public interface BpmnSequenceExtendDao {

	public List<BpmnSequenceExtend> selectBpmnSequencesByIdAndKey(
			Map<String, String> map);

	public List<BpmnSequenceExtend> selectBpmnSequencesByIdAndBath(
			Map<String, String> map);

	public List<BpmnSequenceExtend> selectBpmnSequencesById(String proDefId);

	public void insertBpmnSequenceExtend(
			BpmnSequenceExtend bpmnSequenceCondition);

	public int updateBpmnSequenceExtendById(Map<String, String> map);

	public void deleteBpmnSequenceExtendById(String proDefId);

}
