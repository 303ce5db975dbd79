/*
 * A single lookup that maps a deployment id to a template definition id string.
 */
package com.hq.bpmn.unify.dao;

public interface BpmnScanLogDao {

	String queryTemDefIdByDeploymentId(String deploymentId);

}
