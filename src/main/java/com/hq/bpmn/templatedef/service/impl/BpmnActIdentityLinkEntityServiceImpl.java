/*
 * Passes the caller's parameter map straight to the identity-link DAO and returns the DAO's list
 * of strings unchanged. The DAO must be injected through setBpmnActIdentityLinkEntityDao before
 * the query method is called, because the method dereferences the field without a check.
 */
package com.hq.bpmn.templatedef.service.impl;

import com.hq.bpmn.templatedef.dao.BpmnActIdentityLinkEntityDao;
import com.hq.bpmn.templatedef.service.BpmnActIdentityLinkEntityService;

import java.util.List;
import java.util.Map;

@SuppressWarnings("all")
public class BpmnActIdentityLinkEntityServiceImpl implements
		BpmnActIdentityLinkEntityService {
	
	private BpmnActIdentityLinkEntityDao identityLinkEntityDao;

	public void setBpmnActIdentityLinkEntityDao(
			BpmnActIdentityLinkEntityDao identityLinkEntityDao) {
		this.identityLinkEntityDao = identityLinkEntityDao;
	}

	@Override
	public List<String> selectIdentityLinkEntityByProcAndTaskKey(Map<String,Object> map) {
		return identityLinkEntityDao.selectIdentityLinkEntityByProcAndTaskKey(map);
	}

}
