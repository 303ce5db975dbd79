/*
 * Manages code-template records: each method calls the DAO, then wraps the outcome in a
 * ProcessResult with a success flag, a message built by JsonUtil.decodeString and, on some paths,
 * data. Add and update reject a code type or name that is already in use. Delete refuses a record
 * that the code-and-category lookup still finds. The DAO is supplied through setBpmnTempCodeDao
 * and must be set before any other call, or the first DAO call throws a NullPointerException.
 */
package com.hq.bpmn.templatedef.service.impl;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.templatedef.bean.BpmnTempCode;
import com.hq.bpmn.templatedef.dao.BpmnTempCodeDao;
import com.hq.bpmn.templatedef.service.BpmnTempCodeService;

import java.util.List;

import org.apache.log4j.Logger;

public class BpmnTempCodeServiceImpl implements BpmnTempCodeService {
	public Logger logger = Logger.getLogger(BpmnTempCodeServiceImpl.class);
	private BpmnTempCodeDao bpmnTempCodeDao;

	/**
	 * Success is set to true whatever list the DAO returns, including an empty one.
	 */
	@Override
	public ProcessResult<List<BpmnTempCode>> selectTempCode() {
		ProcessResult<List<BpmnTempCode>> processResult = new ProcessResult<List<BpmnTempCode>>();
		processResult.setResult(bpmnTempCodeDao.selectTempCode());
		processResult.setSuccess(true);
		processResult.setMessage(JsonUtil.decodeString("\u83b8\u53d8\u6213\u529d"));
		return processResult;
	}

	/**
	 * The new id is written into the caller's bean before the duplicate checks, so a rejected call
	 * still changes that bean. Code type is checked before name, so when both clash only the
	 * code-type message comes back. After a positive insert count, the result is the row read back
	 * by that id, not the bean that was passed in.
	 */
	@Override
	public ProcessResult<BpmnTempCode> addTempCode(BpmnTempCode bpmnTempCode) {
		ProcessResult<BpmnTempCode> pResult = new ProcessResult<BpmnTempCode>();
		// 为代码模板表生成一条id
		String id = bpmnTempCodeDao.selectSysId();
		bpmnTempCode.setId(id);
		if (bpmnTempCodeDao.selectTempCodeByCodeType(bpmnTempCode.getCodeType()) > 0) {
			pResult.setSuccess(false);
			pResult.setMessage(bpmnTempCode.getCodeType()+ JsonUtil.decodeString("\u4ee4\u7801\u7c7a\u5789\u5df7\u5b5e\u572f\uff07"));
			return pResult;
		}
		if (bpmnTempCodeDao.selectTempCodeByCodeName(bpmnTempCode.getName()) > 0) {
			pResult.setSuccess(false);
			pResult.setMessage(bpmnTempCode.getName()+ JsonUtil.decodeString("\u4ee4\u7801\u5410\u79f4\u5df7\u5b5e\u572f\uff07"));
			return pResult;
		}
		if (bpmnTempCodeDao.addTempCode(bpmnTempCode) > 0) {
			pResult.setSuccess(true);
			pResult.setMessage(JsonUtil.decodeString("\u6dfc\u52a2\u6213\u529d\uff06"));
			pResult.setResult(bpmnTempCodeDao.selectTempCodeById(id));
			return pResult;

		} else {
			pResult.setSuccess(false);
			pResult.setMessage(JsonUtil.decodeString("\u6dfc\u52a2\u5934\u8d27\uff06"));
			return pResult;

		}
		
	}

	/**
	 * A code type or name is checked for duplicates only when its trimmed new value differs from
	 * the stored one, so an unchanged value does not clash with its own row. The id must match a
	 * row and both values must be non-null, or a NullPointerException results. On success the
	 * result is the full list, not the edited row.
	 */
	@Override
	public ProcessResult<List<BpmnTempCode>> updateTempCodeById(
			BpmnTempCode bpmnTempCode) {
		ProcessResult<List<BpmnTempCode>> pResult = new ProcessResult<List<BpmnTempCode>>();
		// 根据id查询出要修改的令码信息，与修改后的对比（判断有没有与其他的重复）
		BpmnTempCode oldBpmnTempCode = bpmnTempCodeDao.selectTempCodeById(bpmnTempCode.getId());
		if (!bpmnTempCode.getCodeType().trim().equals(oldBpmnTempCode.getCodeType())) {
			if (bpmnTempCodeDao.selectTempCodeByCodeType(bpmnTempCode.getCodeType()) > 0) {
				pResult.setSuccess(false);
				pResult.setMessage(bpmnTempCode.getCodeType()+ JsonUtil.decodeString("\u4ee4\u7801\u7c7a\u5789\u5df7\u5b5e\u572f\uff07"));
				return pResult;
			}
		}
		if (!bpmnTempCode.getName().trim().equals(oldBpmnTempCode.getName())) {
			if (bpmnTempCodeDao.selectTempCodeByCodeName(bpmnTempCode.getName()) > 0) {
				pResult.setSuccess(false);
				pResult.setMessage(bpmnTempCode.getName()+ JsonUtil.decodeString("\u4ee4\u7801\u5410\u79f4\u5df7\u5b5e\u572f\uff07"));
				return pResult;
			}
		}
		if (bpmnTempCodeDao.updateTempCodeById(bpmnTempCode) > 0) {
			pResult.setSuccess(true);
			pResult.setMessage(JsonUtil.decodeString("\u4fef\u6539\u6213\u529d\uff06"));
			pResult.setResult(bpmnTempCodeDao.selectTempCode());
			return pResult;
		} else {
			pResult.setSuccess(false);
			pResult.setMessage(JsonUtil.decodeString("\u4fef\u6539\u5934\u8d27\uff06"));
			return pResult;
		}
	}

	/**
	 * Deletes only when the code-and-category lookup returns nothing; if that lookup finds a
	 * record, the row stays in place and the call fails.
	 */
	@Override
	public ProcessResult<List<BpmnTempCode>> deleteTempCodeById(String id) {
		ProcessResult<List<BpmnTempCode>> pResult = new ProcessResult<List<BpmnTempCode>>();
		// 判断要删除令码是否被模板关联
		BpmnTempCode btc = bpmnTempCodeDao.selectTempCodeAndCategoryById(id);
		if (JsonUtil.decodeString("").equals(btc)||btc==null) {
			if (bpmnTempCodeDao.deleteTempCodeById(id) > 0) {
				pResult.setSuccess(true);
				pResult.setMessage(JsonUtil.decodeString("\u5221\u9666\u6213\u529d\uff06"));
				return pResult;
			} else {
				pResult.setSuccess(false);
				pResult.setMessage(JsonUtil.decodeString("\u5221\u9666\u5934\u8d27\uff06"));
				return pResult;
			}
		} else {
			pResult.setSuccess(false);
			pResult.setMessage(JsonUtil.decodeString("\u4ee4\u7801\u886b\u670b\u5bfe\u5e92\u503b\uff0c\u4e06\u80f5\u522b\u9670\uff0e"));
			return pResult;
		}
	}

	public void setBpmnTempCodeDao(BpmnTempCodeDao bpmnTempCodeDao) {
		this.bpmnTempCodeDao = bpmnTempCodeDao;
	}
	/**
	 * Success is true even when no row has this id; the result is then null and no message is set.
	 */
	@Override
	public ProcessResult<BpmnTempCode> selectTempCodeById(String id) {
		ProcessResult<BpmnTempCode> pResult = new ProcessResult<BpmnTempCode>();
		BpmnTempCode btc = bpmnTempCodeDao.selectTempCodeById(id);
		pResult.setSuccess(true);
		pResult.setResult(btc);
		return pResult;
	}

}
