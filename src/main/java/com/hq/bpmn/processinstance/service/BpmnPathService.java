package com.hq.bpmn.processinstance.service;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.processinstance.bean.BpmnExecutionInfo;
import com.hq.bpmn.processinstance.bean.BpmnPath;

import java.util.List;

/**
 * 流程的历史回溯,根据流程的业务ID查询当前流程的每一个环节的流转路径
 *
 */
public interface BpmnPathService {

	/**
	 * 查询BPMN流程的流转路径
	 * @param bpmnInfo
	 * @return
	 */
	public ProcessResult<List<BpmnPath>> queryBpmnPath(BpmnExecutionInfo bpmnInfo );
	
	/**
	 * 查询BPMN流程的流转路径,只查用户
	 * @param bpmnInfo
	 * @return
	 */
	public ProcessResult<List<BpmnPath>> queryBpmnHisNod(BpmnExecutionInfo bpmnInfo );
	
	/**
	 * 查询BPMN流程的流转路径
	 * @param bpmnInfo
	 * @return
	 */
	public ProcessResult<List<BpmnPath>> queryBpmnAllPath(BpmnExecutionInfo bpmnInfo );

}
