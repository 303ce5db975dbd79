/*
 * Contract for reading process logs by bpmnType and an id. It resolves a template definition id,
 * returns the history path, and builds a nested map from mode, group size and start coordinates,
 * all passed as strings.
 */
package com.hq.bpmn.unify.service;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.processinstance.bean.BpmnExecutionInfo;
import com.hq.bpmn.processinstance.bean.BpmnPath;

import java.util.List;
import java.util.Map;

public interface ScanBpmnLogService {
	
	String queryTemDefIdByTicketIdAndBpmnType(BpmnExecutionInfo bpmnExecutionInfo);
	
	ProcessResult<List<BpmnPath>> queryHistoryPath(String bpmnType, String fid);
	
	Map<String, Map<String, Map<String, Object>>> dynamicSpliceBpmnLogJsonInfo(String fid, String bpmnType, String mode, String groupSize,
			String startX, String startY);

}
