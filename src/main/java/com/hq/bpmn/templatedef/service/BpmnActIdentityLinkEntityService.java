/*
 * Exposes one query that returns string ids for a parameter map.
 */
package com.hq.bpmn.templatedef.service;

import java.util.List;
import java.util.Map;

public interface BpmnActIdentityLinkEntityService{
	List<String> selectIdentityLinkEntityByProcAndTaskKey(Map<String, Object> paramMap);
}
