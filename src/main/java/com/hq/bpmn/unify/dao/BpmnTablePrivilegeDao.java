/*
 * Persistence contract for BpmnTableSecu records: insert one, select or delete by a string-keyed
 * filter map, or delete all for a process definition id.
 */
package com.hq.bpmn.unify.dao;

import com.hq.bpmn.unify.bean.BpmnTableSecu;

import java.util.List;
import java.util.Map;

public interface BpmnTablePrivilegeDao {

	void insertTablePrivilege(BpmnTableSecu secu);

	int deleteTablePrivilegeByProDefIdAndTaskDefKey(Map<String, String> map);

	List<BpmnTableSecu> selectTablePrivilege(Map<String, String> map);

	void deleteTablePrivilegeByProDefId(String proDefId);

}
