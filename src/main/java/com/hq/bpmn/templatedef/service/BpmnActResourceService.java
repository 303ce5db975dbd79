/*
 * Service-level resource operations: update by deployment id and name, fetch or delete by
 * deployment id, and a map-driven update that returns an int.
 */
package com.hq.bpmn.templatedef.service;

import com.hq.bpmn.templatedef.bean.BpmnActResourceEntity;

import java.util.Map;

/**act_re_resource流程资源
 *
 */
public interface BpmnActResourceService{
	void updateResourceByDeployIdAndName(String deployId,String name);
	
	BpmnActResourceEntity selectResourcesByDeploymentId(String deploymentId);
	void deleteResourcesByDeploymentId(String deploymentId);
	
	/**更新资源通过部署ID
	 * @param mp
	 */
	int updateResourcesByDeploymentId(Map<String,String> mp);
}
