/*
 * Service contract for variable ranges: codes by code type, tables by bpmn type, and fields by
 * table id, each returned as a ProcessResult list.
 */
package com.hq.bpmn.templatedef.service;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.templatedef.bean.BpmnCode;
import com.hq.bpmn.templatedef.bean.BpmnField;
import com.hq.bpmn.templatedef.bean.BpmnTable;

import java.util.List;

/**
 * The table and field lookups share their signatures with the two ProcessResult queries of
 * BpmnTableService.
 */
public interface BpmnVariableRangeService {
	
	/**
	 * @Description: 查询特殊表达式编码值
	 * @param codeType
	 *
	 */
	ProcessResult<List<BpmnCode>> queryVariableRangeByCodeType(String codeType);
	
	/**
	 * @Description: 查询特殊表达式表名称
	 * @param bpmnType
	 *
	 */
	ProcessResult<List<BpmnTable>> queryVariableTableByBpmnType(String bpmnType);
	
	/**
	 * @Description: 查询特殊表达式字段
	 * @param tableId
	 *
	 */
	ProcessResult<List<BpmnField>> queryVariableFieldByTableId(String tableId);
}
