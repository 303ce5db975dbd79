/*
 * Returns the codes of one code type as the value range of an expression, reading BPMN_CODE
 * through the injected BpmnCodeDao and wrapping the list in a successful ProcessResult.
 */
package com.hq.bpmn.templatedef.service.impl;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.templatedef.bean.BpmnCode;
import com.hq.bpmn.templatedef.bean.BpmnField;
import com.hq.bpmn.templatedef.bean.BpmnTable;
import com.hq.bpmn.templatedef.dao.BpmnCodeDao;
import com.hq.bpmn.templatedef.service.BpmnVariableRangeService;

import java.util.List;

/**
 * 特殊表达式的取值范围: 某一编码类型下的自定义编码
 */
public class BpmnVariableRangeServiceImpl implements BpmnVariableRangeService {

	/**
	 * Injected through setBpmnCodeDao; it must be set before queryVariableRangeByCodeType is
	 * called.
	 */
	private BpmnCodeDao codeDao;

	public void setBpmnCodeDao(BpmnCodeDao codeDao) {
		this.codeDao = codeDao;
	}

	@Override
	public ProcessResult<List<BpmnCode>> queryVariableRangeByCodeType(String codeType) {
		ProcessResult<List<BpmnCode>> result = new ProcessResult<List<BpmnCode>>();
		// An unknown type yields an empty list that is still reported as success, ordered by
		// ORDER_ID and then ID.
		result.setResult(codeDao.selectCodeByCodeType(codeType));
		result.setSuccess(true);
		// The message text is decoded at run time by JsonUtil.decodeString.
		result.setMessage(JsonUtil.decodeString("\u83b8\u53d8\u6213\u529d"));
		return result;
	}

	@Override
	public ProcessResult<List<BpmnTable>> queryVariableTableByBpmnType(String bpmnType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ProcessResult<List<BpmnField>> queryVariableFieldByTableId(String tableId) {
		throw new UnsupportedOperationException();
	}
}
