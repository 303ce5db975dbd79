/*
 * Declares data access for identity links: map-driven queries that return string lists, batch
 * inserts of link entity lists, and deletes keyed by task id or process-definition id.
 */
package com.hq.bpmn.templatedef.dao;

import com.hq.bpmn.templatedef.bean.BpmnActIdentityLinkEntity;

import java.util.List;
import java.util.Map;

public interface BpmnActIdentityLinkEntityDao {
	/**根据流程定义和key获取taskId
	 * @param param
	 */
	List<String> selectIdentityLinkEntityByProcAndTaskKey(Map<String,Object> param);
	
	/**无权限时，查询流程实例ID
	 * @param param
	 */
	List<String> selectIdentityLinkEntityByNoAuthorization(Map<String,Object> param);
	
	
	/**
	 * User, history-user, group and history-group inserts are four separate calls that take the
	 * same list type.
	 */
	int addUserBatch(List<BpmnActIdentityLinkEntity> linkList);
	int addHisUserBatch(List<BpmnActIdentityLinkEntity> linkList);
	int addGroupBatch(List<BpmnActIdentityLinkEntity> linkList);
	int addHisGroupBatch(List<BpmnActIdentityLinkEntity> linkList);
	
	int deleteIdentityInfoByTaskId(String taskId);
	int deleteIdentityInfoByProcDefId(String procDefId);
}
