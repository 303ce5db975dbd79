/*
 * Reads, deletes and reassigns engine deployment resources directly in ACT_GE_BYTEARRAY through
 * JdbcTemplate, mapping rows onto BpmnActResourceEntity through column aliases that match its
 * property names.
 */
package com.hq.bpmn.templatedef.dao.impl;

import com.hq.bpmn.templatedef.bean.BpmnActResourceEntity;
import com.hq.bpmn.templatedef.dao.BpmnActResourceDao;

import java.util.Map;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class BpmnActResourceDaoImpl extends JdbcDaoSupport implements BpmnActResourceDao {

	/**
	 * Built once and shared by every query; the aliases ID, NAME, DEPLOYMENT_ID and BYTES are what
	 * let it find the entity's properties.
	 */
	private static final BeanPropertyRowMapper<BpmnActResourceEntity> ROW_MAPPER = BeanPropertyRowMapper.newInstance(BpmnActResourceEntity.class);

	@Override
	public void updateResourceByDeployIdAndName(String deployment_id_ ,String name_) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns at most one resource, because LIMIT 1 keeps the lowest ID_ among the non-generated
	 * rows. With two uploaded files, only the one whose ID_ sorts first comes back. singleResult
	 * returns null when there are none.
	 */
	@Override
	public BpmnActResourceEntity selectResourcesByDeploymentId(String deploymentId) {
		// 部署时上传的资源, 不含引擎生成的流程图
		return DataAccessUtils.singleResult(getJdbcTemplate().query("SELECT ID_ AS ID, NAME_ AS NAME, DEPLOYMENT_ID_ AS DEPLOYMENT_ID, BYTES_ AS BYTES FROM ACT_GE_BYTEARRAY"
				+ " WHERE DEPLOYMENT_ID_ = ? AND GENERATED_ = FALSE ORDER BY ID_ LIMIT 1", ROW_MAPPER, deploymentId));
	}

	@Override
	public void deleteResourcesByDeploymentId(String deploymentId) {
		// Deletes every resource of the deployment, generated ones included, and discards the row
		// count.
		getJdbcTemplate().update("DELETE FROM ACT_GE_BYTEARRAY WHERE DEPLOYMENT_ID_ = ?", deploymentId);
	}

	@Override
	public int updateResourcesByDeploymentId(Map<String,String> mp) {
		// Moves the single resource named by the resourceId key to the deployment in the
		// deploymentId key; the result is 0 when no resource has that id.
		return getJdbcTemplate().update("UPDATE ACT_GE_BYTEARRAY SET DEPLOYMENT_ID_ = ? WHERE ID_ = ?", mp.get("deploymentId"), mp.get("resourceId"));
	}

	@Override
	public int updateResourcesIdByDeploymentId(Map<String,String> param) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int updateResourcesBytesByDeploymentId(Map<String,Object> param) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteResourcesById(String id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int updateResourcesBytesByNewDeploymentIdAndOldDeploymentId(Map<String,Object> param) {
		throw new UnsupportedOperationException();
	}
}
