package com.hq.bpmn.templatedef.dao.impl;

import com.hq.bpmn.templatedef.bean.BpmnActResourceEntity;
import com.hq.bpmn.templatedef.dao.BpmnActResourceDao;

import java.util.Map;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class BpmnActResourceDaoImpl extends JdbcDaoSupport implements BpmnActResourceDao {

	private static final BeanPropertyRowMapper<BpmnActResourceEntity> ROW_MAPPER = BeanPropertyRowMapper.newInstance(BpmnActResourceEntity.class);

	@Override
	public void updateResourceByDeployIdAndName(String deployment_id_ ,String name_) {
		throw new UnsupportedOperationException();
	}

	@Override
	public BpmnActResourceEntity selectResourcesByDeploymentId(String deploymentId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteResourcesByDeploymentId(String deploymentId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int updateResourcesByDeploymentId(Map<String,String> mp) {
		throw new UnsupportedOperationException();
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
