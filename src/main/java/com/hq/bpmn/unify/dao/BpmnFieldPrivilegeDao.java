/*
 * Persistence contract for BpmnFieldSecu records: insert one, select or delete by a string-keyed
 * filter map, or delete all for a process definition id.
 */
package com.hq.bpmn.unify.dao;

import com.hq.bpmn.unify.bean.BpmnFieldSecu;

import java.util.List;
import java.util.Map;

public interface BpmnFieldPrivilegeDao {

	void insertFieldPrivilege(BpmnFieldSecu secu);

	int deleteFieldPrivilegeByProDefIdAndTaskDefKey(Map<String, String> map);

	List<BpmnFieldSecu> selectFieldPrivilege(Map<String, String> map);

	void deleteFieldPrivilegeByProDefId(String proDefId);

}
