/*
 * Wraps a quick-code DAO so that each call runs one DAO operation and turns the outcome into a
 * ProcessResult with a success flag, a message built by JsonUtil.decodeString and, for reads and
 * inserts, the loaded data. A write counts as successful only when the DAO reports more than zero
 * affected rows. Adding a code first draws a new id from the DAO, writes it onto the caller's
 * bean, inserts the bean, then reloads it by that id. The DAO arrives through setBpmnCodeDao and
 * must be set before any call.
 */
package com.hq.bpmn.templatedef.service.impl;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.templatedef.bean.BpmnCode;
import com.hq.bpmn.templatedef.dao.BpmnCodeDao;
import com.hq.bpmn.templatedef.service.BpmnCodeService;

import java.util.List;

import org.apache.log4j.Logger;

public class BpmnCodeServiceImpl implements BpmnCodeService {
	public Logger logger = Logger.getLogger(BpmnCodeServiceImpl.class);
	private BpmnCodeDao codeDao;

	@Override
	public ProcessResult<List<BpmnCode>> selectCode() {
		ProcessResult<List<BpmnCode>> result = new ProcessResult<List<BpmnCode>>();
		// The list is set as the result without inspection, and success is true whether or not it
		// is empty.
		result.setResult(codeDao.selectCode());
		result.setSuccess(true);
		result.setMessage(JsonUtil.decodeString("\u83b8\u53d8\u6213\u529d"));
		return result;
	}

	@Override
	public ProcessResult<BpmnCode> addBpmnCode(BpmnCode code) {
		ProcessResult<BpmnCode> res = new ProcessResult<BpmnCode>();

		// 产生快捷码ID
		String id = codeDao.selectSysId();
		code.setId(id);

		if (codeDao.addBpmnCode(code) > 0) {
			res.setSuccess(true);
			res.setMessage(JsonUtil.decodeString("\u6dfc\u52a2\u6213\u529d\uff06"));
			// The code is reloaded by the new id, so the caller receives the stored row rather
			// than the bean it passed in.
			res.setResult(codeDao.selectCodeById(id));
		} else {
			res.setSuccess(false);
			res.setMessage(JsonUtil.decodeString("\u6dfc\u52a2\u5934\u8d27\uff06"));
		}

		return res;
	}

	@Override
	public ProcessResult<List<BpmnCode>> updateCodeById(BpmnCode code) {
		ProcessResult<List<BpmnCode>> res = new ProcessResult<List<BpmnCode>>();
		// Only the flag and message are set here; no list is put into the result even though the
		// return type carries one.
		if (codeDao.updateBpmnCodeById(code) > 0) {
			res.setSuccess(true);
			res.setMessage(JsonUtil.decodeString("\u4fef\u6539\u6213\u529d\uff06"));
		} else {
			res.setSuccess(false);
			res.setMessage(JsonUtil.decodeString("\u4fef\u6539\u5934\u8d27\uff06"));
		}
		return res;
	}

	@Override
	public ProcessResult<List<BpmnCode>> deleteCodeById(String id) {
		ProcessResult<List<BpmnCode>> res = new ProcessResult<List<BpmnCode>>();
		if (codeDao.deleteBpmnCodeById(id) > 0) {
			res.setSuccess(true);
			res.setMessage(JsonUtil.decodeString("\u5221\u9666\u6213\u529d&"));
		} else {
			res.setSuccess(false);
			res.setMessage(JsonUtil.decodeString("\u5221\u9666\u5934\u8d27\uff06"));
		}
		return res;
	}

	@Override
	public ProcessResult<BpmnCode> selectCodeById(String id) {
		ProcessResult<BpmnCode> res = new ProcessResult<BpmnCode>();
		// Success is reported as true even when no row matches and bpmnCode is null.
		BpmnCode bpmnCode = codeDao.selectCodeById(id);
		res.setSuccess(true);
		res.setResult(bpmnCode);
		return res;
	}

	@Override
	public ProcessResult<List<BpmnCode>> selectCodeByTempType(String id) {
		ProcessResult<List<BpmnCode>> res = new ProcessResult<List<BpmnCode>>();
		List<BpmnCode> codes = codeDao.selectCodeByTempType(id);
		res.setResult(codes);
		//如果不为空，返回true,为空返回false
		if (codes.size() > 0) {
			res.setSuccess(true);
			res.setMessage(JsonUtil.decodeString("\u670a\u5bf9\u5e97\u7688\u5039%"));
		} else {
			res.setSuccess(false);
			res.setMessage(JsonUtil.decodeString("\u6ca2\u6709\u5bfc\u5e98\u7681\u503a"));
		}
		return res;
	}

	public void setBpmnCodeDao(BpmnCodeDao codeDao) {
		this.codeDao = codeDao;
	}

}
