/*
 * Hands a task-extension bean to the DAO's insert method without checking the outcome.
 * setBpmnTaskExtendDao must be called before addTaskExtend.
 */
package com.hq.bpmn.templatedef.service.impl;

import com.hq.bpmn.processinstance.bean.BpmnTaskExtend;
import com.hq.bpmn.processinstance.dao.BpmnTaskExtendDao;
import com.hq.bpmn.templatedef.service.BpmnTaskExtendService;

public class BpmnTaskExtendServiceImpl implements BpmnTaskExtendService {
	
	private BpmnTaskExtendDao taskExtendDao;

	public void setBpmnTaskExtendDao(BpmnTaskExtendDao taskExtendDao) {
		this.taskExtendDao = taskExtendDao;
	}

	@Override
	public void addTaskExtend(BpmnTaskExtend extend) {
		taskExtendDao.insertBpmnTaskExtend(extend);
	}

}
