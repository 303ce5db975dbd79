/*
 * Holds one engine deployment resource row; BpmnActResourceDaoImpl fills it with
 * BeanPropertyRowMapper from the aliased ID, NAME, DEPLOYMENT_ID and BYTES columns, and the
 * accessors carry no logic.
 */
package com.hq.bpmn.templatedef.bean;

/**
 * 引擎部署资源(ACT_GE_BYTEARRAY)
 */
public class BpmnActResourceEntity {

	private String id;
	private String name;
	private String deploymentId;
	/**
	 * Raw resource content as read from BYTES; the getter hands back this same array reference,
	 * not a copy.
	 */
	private byte[] bytes;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDeploymentId() {
		return deploymentId;
	}

	public void setDeploymentId(String deploymentId) {
		this.deploymentId = deploymentId;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}
}
