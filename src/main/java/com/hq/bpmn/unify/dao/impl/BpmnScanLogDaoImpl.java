/*
 * Looks up the template definition ID recorded for one deployment. When several rows share the
 * deployment it takes the lowest ID in the column's sort order, and it returns null when none
 * does.
 */
package com.hq.bpmn.unify.dao.impl;

import com.hq.bpmn.unify.dao.BpmnScanLogDao;

import java.util.List;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class BpmnScanLogDaoImpl extends JdbcDaoSupport implements BpmnScanLogDao {

	@Override
	public String queryTemDefIdByDeploymentId(String deploymentId) {
		List<String> ids = getJdbcTemplate().queryForList("SELECT ID FROM BPMN_TEMPLATE_DEF WHERE DEPLOYMENT_ID = ? ORDER BY ID", String.class, deploymentId);
		return ids.isEmpty() ? null : ids.get(0);
	}
}
