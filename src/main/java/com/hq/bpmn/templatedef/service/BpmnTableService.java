/*
 * Looks up tables by type and fields by table id as ProcessResult lists, and turns a database name
 * plus a type into a plain string name.
 */
package com.hq.bpmn.templatedef.service;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.templatedef.bean.BpmnField;
import com.hq.bpmn.templatedef.bean.BpmnTable;

import java.util.List;

public interface BpmnTableService {
	
	ProcessResult<List<BpmnTable>> queryBpmnTableByBpmnType(String type);
	
	ProcessResult<List<BpmnField>> queryBpmnFieldByTableId(String tableId);
	
	String getTableNameByDbName(String dbName,String type);
	
	String getFieldNameByDbName(String dbName,String type);
}
