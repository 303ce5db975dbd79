package com.hq.bpmn.templatedef.dao;

import com.hq.bpmn.templatedef.bean.BpmnActResourceEntity;

import java.util.Map;

/**
 * Several updates take a Map whose keys the SQL mapping reads, so a renamed key is not caught by
 * the compiler. The void methods return no affected-row count.
 */
public interface BpmnActResourceDao {
	
	/**根据流程部署id和资源名称更新资源
	 * @param deployment_id_
	 * @param name_
	 */
	void updateResourceByDeployIdAndName(String deployment_id_ ,String name_);
	
	/**根据流程部署id查询资源
	 * @param deploymentId
	 */
	BpmnActResourceEntity selectResourcesByDeploymentId(String deploymentId);
	
	/**根据流程部署删除资源
	 * @param deploymentId
	 */
	void deleteResourcesByDeploymentId(String deploymentId);
	
	/**根据流资源id更新部署id
	 * @param mp
	 */
	int updateResourcesByDeploymentId(Map<String,String> mp);
	
	/**通过原部署id与名称，更新资源流程定义ID
	 * @param param
	 */
	int updateResourcesIdByDeploymentId(Map<String,String> param);
	
	/**通过部署id更新资源内容
	 * @param param
	 */
	int updateResourcesBytesByDeploymentId(Map<String,Object> param);
	
	
	/**根据资源id删除资源
	 * @param id
	 */
	void deleteResourcesById(String id);
	
	/**将原流程部署id资源全部更新为回滚后流程部署资源
	 * @param param
	 */
	int updateResourcesBytesByNewDeploymentIdAndOldDeploymentId(Map<String,Object> param);
}
