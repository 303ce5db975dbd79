/*
 * Service operations over custom codes, each returning a ProcessResult wrapper.
 */
package com.hq.bpmn.templatedef.service;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.templatedef.bean.BpmnCode;

import java.util.List;

public interface BpmnCodeService{
	
	/**
	 * 查询所有自定义编码
	 */
	ProcessResult<List<BpmnCode>> selectCode();

	ProcessResult<BpmnCode> addBpmnCode(BpmnCode bpmnCode);
	
	/**
	 * Update and delete put a code list in their ProcessResult rather than the single affected
	 * code.
	 */
	ProcessResult<List<BpmnCode>> updateCodeById(BpmnCode bpmnCode);

	ProcessResult<List<BpmnCode>> deleteCodeById(String id);

	ProcessResult<BpmnCode> selectCodeById(String id);
	
	ProcessResult<List<BpmnCode>> selectCodeByTempType(String TempType);
}
