/*
 * Forwards a sequence-extension bean to the DAO's insert method and discards whatever that call
 * returns, so callers get no row count back. setBpmnSequenceExtendDao must be called first.
 */
package com.hq.bpmn.templatedef.service.impl;

import com.hq.bpmn.processinstance.bean.BpmnSequenceExtend;
import com.hq.bpmn.processinstance.dao.BpmnSequenceExtendDao;
import com.hq.bpmn.templatedef.service.BpmnSequenceExtendService;

public class BpmnSequenceExtendServiceImpl implements
		BpmnSequenceExtendService {
	
	private BpmnSequenceExtendDao sequenceExtendDao;
	
	public void setBpmnSequenceExtendDao(BpmnSequenceExtendDao sequenceExtendDao) {
		this.sequenceExtendDao = sequenceExtendDao;
	}

	@Override
	public void addSequenceExtend(BpmnSequenceExtend sequenceExtend) {
		sequenceExtendDao.insertBpmnSequenceExtend(sequenceExtend);
	}

}
