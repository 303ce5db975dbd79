/*
 * Forwards resource reads, updates and deletes, keyed by deployment id or by deployment id and
 * name, to an injected resource DAO and adds no logic of its own. setBpmnActResourceDao must run
 * before any other call, because each method dereferences the DAO field.
 */
package com.hq.bpmn.templatedef.service.impl;

import com.hq.bpmn.templatedef.bean.BpmnActResourceEntity;
import com.hq.bpmn.templatedef.dao.BpmnActResourceDao;
import com.hq.bpmn.templatedef.service.BpmnActResourceService;

import java.util.Map;

@SuppressWarnings("all")
public class BpmnActResourceServiceImpl implements BpmnActResourceService {

	private BpmnActResourceDao resourceDao;

	public void setBpmnActResourceDao(BpmnActResourceDao resourceDao) {
		this.resourceDao = resourceDao;
	}
	
	@Override
	public void updateResourceByDeployIdAndName(String deployId,String name){
		resourceDao.updateResourceByDeployIdAndName(deployId, name);
	}
	@Override
	public BpmnActResourceEntity selectResourcesByDeploymentId(
			String deploymentId) {
		return resourceDao.selectResourcesByDeploymentId(deploymentId);
	}

	@Override
	public void deleteResourcesByDeploymentId(String deploymentId) {
		resourceDao.deleteResourcesByDeploymentId(deploymentId);
	}

	@Override
	public int updateResourcesByDeploymentId(Map<String,String> map) {
		return resourceDao.updateResourcesByDeploymentId(map);
	}

}
