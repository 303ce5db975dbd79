/*
 * Stores identity links attached to sequence flows: select by id and key in an object map, insert
 * a bean, update by id, and delete one link or all links of a process definition.
 */
package com.hq.bpmn.processinstance.dao;

import com.hq.bpmn.processinstance.bean.BpmnSequenceIdentityLink;

import java.util.List;
import java.util.Map;

public interface BpmnSequenceIdentityLinkDao {
	public List<BpmnSequenceIdentityLink> selectSequenceIdentityByIdAndKey(Map<String, Object> map);

	public void insertBpmnSequenceIdentityLink(BpmnSequenceIdentityLink bpmnSequenceConditionConfig);

	public int updateBpmnSequenceIdentityLinkById(Map<String, String> map);

	public void deleteBpmnSequenceIdentityLinkById(String id);
	public void deleteBpmnSequenceIdentityLinkByProDefId(String processDefinitionId);
}
