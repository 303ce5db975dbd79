/*
 * Extends ProcessInstanceService with two lookups: the process variables for an execution, and the
 * task privilege a user holds on a ticket of a given bpmnType.
 */
package com.hq.bpmn.unify.service;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.processinstance.bean.BpmnExecutionInfo;
import com.hq.bpmn.processinstance.service.ProcessInstanceService;
import com.hq.bpmn.unify.bean.BpmnTaskPrivilege;
import com.hq.bpmn.unify.bean.BpmnVariable;

import java.util.List;

public interface UnifyService extends ProcessInstanceService {
	
	public ProcessResult<List<BpmnVariable>> queryBpmnVariable(BpmnExecutionInfo bpmnExecutionInfo);

	public ProcessResult<BpmnTaskPrivilege> queryPriByUserIdAndBpmnTypeAndTicketId(String userId, String bpmnType, String ticketId);
}
