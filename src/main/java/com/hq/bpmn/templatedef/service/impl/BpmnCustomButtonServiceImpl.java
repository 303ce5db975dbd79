/*
 * Manages custom buttons by checking submitted names and keys against stored rows before it
 * inserts or updates. A name or key that another row already uses stops the operation with success
 * false and a message that starts with the clashing value. Once any write has run, the full button
 * list is reloaded into the result whether or not the write changed rows. The DAO is injected
 * through setBpmnCustomButtonDao and must be set before use.
 */
package com.hq.bpmn.templatedef.service.impl;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.processinstance.bean.BpmnCustomButton;
import com.hq.bpmn.templatedef.dao.BpmnCustomButtonDao;
import com.hq.bpmn.templatedef.service.BpmnTempCustomButtonService;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class BpmnCustomButtonServiceImpl implements BpmnTempCustomButtonService {
	public Logger logger = Logger.getLogger(BpmnCustomButtonServiceImpl.class);
	private BpmnCustomButtonDao customButtonDao;

	@Override
	public ProcessResult<List<BpmnCustomButton>> addTempCustomButton(BpmnCustomButton bpmnCustomButton) {
		ProcessResult<List<BpmnCustomButton>> result = new ProcessResult<List<BpmnCustomButton>>();
		// The new id is assigned before validation, so a button rejected as a duplicate still
		// leaves with an id set on the caller's bean.
		bpmnCustomButton.setId(customButtonDao.selectSysId());
		//验证按钮名称
		if (customButtonDao.selectCustomButtonsByButtonName(bpmnCustomButton.getButtonName()).size() > 0) {
			result.setSuccess(false);
			result.setMessage(	bpmnCustomButton.getButtonName() + JsonUtil.decodeString("\u540e\u79f2\u5df1\u5b5c\u572d\uff05"));
			return result;
		} 
		//验证按钮键
		else if (customButtonDao.selectCustomButtonsByKey(bpmnCustomButton.getButtonKey()).size() > 0) {
			result.setSuccess(false);
			result.setMessage(	bpmnCustomButton.getButtonKey()  + JsonUtil.decodeString("\u952f\u5df4\u5b5b\u572c\uff06"));
			return result;
		} else {
			int rows = customButtonDao.addTempCustomButton(bpmnCustomButton);
			// The list is reloaded before rows is tested, so the caller gets the current buttons
			// on failure as well.
			result.setResult(customButtonDao.selectCustomButtons());
			if (rows > 0) {
				result.setSuccess(true);
				result.setMessage(JsonUtil.decodeString("\u6dfc\u52a2\u6213\u529d\uff06"));
			} else {
				result.setSuccess(false);
				result.setMessage(JsonUtil.decodeString("\u6dfc\u52a2\u5934\u8d27\uff06"));
			}
		}
		
		return result;
	}

	@Override
	public ProcessResult<List<BpmnCustomButton>> deleteBpmnTempCustomButtonById(String id) {
		ProcessResult<List<BpmnCustomButton>> result = new ProcessResult<List<BpmnCustomButton>>();
		// The list is reloaded after the delete whatever its outcome; a missing id gives rows 0
		// and success false.
		int rows = customButtonDao.deleteBpmnTempCustomButtonById(id);
		result.setResult(customButtonDao.selectCustomButtons());
		if (rows > 0) {
			result.setSuccess(true);
			result.setMessage(JsonUtil.decodeString("\u5221\u9666\u6213\u529d\uff06"));
		} else {
			result.setSuccess(false);
			result.setMessage(JsonUtil.decodeString("\u5221\u9666\u5934\u8d27\uff06"));
		}
		return result;
	}

	@Override
	public ProcessResult<List<BpmnCustomButton>> updateBpmnTempCustomButtonById(Map<String, String> customButton) {
		ProcessResult<List<BpmnCustomButton>> result = new ProcessResult<List<BpmnCustomButton>>();
		// The stored button is looked up by the id taken from the map; if no row matches, the
		// method fails before any uniqueness check.
		BpmnCustomButton oldCustomButton = customButtonDao.selectCustomButtonsById(customButton.get(JsonUtil.decodeString("jf")));
		if (oldCustomButton == null) {
			result.setSuccess(false);
			result.setMessage(JsonUtil.decodeString("\u4fef\u6539\u5934\u8d27\uff06"));
			return result;
		}
		//如果修改按钮名称和数据库中的值不同
		if (!customButton.get(JsonUtil.decodeString("cuwxllIgfm")).equals(oldCustomButton.getButtonName()) && customButtonDao.selectCustomButtonsByButtonName(customButton.get(JsonUtil.decodeString("cuwxllIgfm"))).size() > 0) {
			result.setSuccess(false);
			result.setMessage(customButton.get(JsonUtil.decodeString("cuwxllIgfm"))+JsonUtil.decodeString("\u540e\u79f2\u5df1\u5b5c\u572d\uff05"));
			return result;
		} 
		else if (!customButton.get(JsonUtil.decodeString("cuwxllNcr")).equals(oldCustomButton.getButtonKey()) && customButtonDao.selectCustomButtonsByKey(customButton.get(JsonUtil.decodeString("cuwxllNcr"))).size() > 0) {
			result.setSuccess(false);
			result.setMessage(
					customButton.get(JsonUtil.decodeString("cuwxllNcr")) + JsonUtil.decodeString("\u952f\u5df4\u5b5b\u572c\uff06"));
			return result;
		} else {
			// The whole map goes to the DAO as the update parameters.
			int rows = customButtonDao.updateBpmnTempCustomButtonById(customButton);
			result.setResult(customButtonDao.selectCustomButtons());
			if (rows > 0) {
				result.setSuccess(true);
				result.setMessage(JsonUtil.decodeString("\u4fef\u6539\u6213\u529d\uff06"));
			} else {
				result.setSuccess(false);
				result.setMessage(JsonUtil.decodeString("\u4fef\u6539\u5934\u8d27\uff06"));
			}
		}
		return result;

	}

	@Override
	public ProcessResult<BpmnCustomButton> selectCustomButtonsById(String id) {
		ProcessResult<BpmnCustomButton> result = new ProcessResult<BpmnCustomButton>();
		// Success is true even when no button has this id and the result is null.
		result.setResult(customButtonDao.selectCustomButtonsById(id));
		result.setSuccess(true);
		result.setMessage(JsonUtil.decodeString("\u67e6\u8be4\u6213\u529d\uff06"));
		return result;
	}

	@Override
	public ProcessResult<List<BpmnCustomButton>> selectCustomButtons() {
		ProcessResult<List<BpmnCustomButton>> result = new ProcessResult<List<BpmnCustomButton>>();
		result.setResult(customButtonDao.selectCustomButtons());
		result.setSuccess(true);
		result.setMessage(JsonUtil.decodeString("\u67e6\u8be4\u6213\u529d\uff06"));
		return result;
	}

	public void setBpmnCustomButtonDao(BpmnCustomButtonDao customButtonDao) {
		this.customButtonDao = customButtonDao;
	}

}
