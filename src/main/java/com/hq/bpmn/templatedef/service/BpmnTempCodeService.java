/*
 * Service operations over template codes, each wrapped in ProcessResult: list all, add, update,
 * delete and fetch by id.
 */
package com.hq.bpmn.templatedef.service;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.templatedef.bean.BpmnTempCode;

import java.util.List;

public interface BpmnTempCodeService{
	
	/**
	 * 查询所有模板编码
	 */
	ProcessResult<List<BpmnTempCode>> selectTempCode();

	ProcessResult<BpmnTempCode> addTempCode(BpmnTempCode bpmnTempCode);
	
	/**
	 * Update and delete return a list, not a single code.
	 */
	ProcessResult<List<BpmnTempCode>> updateTempCodeById(BpmnTempCode bpmnTempCode);

	ProcessResult<List<BpmnTempCode>> deleteTempCodeById(String id);

	ProcessResult<BpmnTempCode> selectTempCodeById(String id);
	
}
