/*
 * Holds one template definition row of BPMN_TEMPLATE_DEF, pairing a named template in a category
 * with the engine deployment it belongs to.
 */
package com.hq.bpmn.templatedef.bean;

/**
 * 流程模板定义, deploymentId 关联引擎的部署
 */
public class BpmnTemplateDef {

	private String id;
	private String name;
	/**
	 * Category key; deleteTemplateDefByCategory removes every definition that shares it.
	 */
	private String category;
	/**
	 * Links the template to an engine deployment, whose resources sit in ACT_GE_BYTEARRAY under
	 * the same id.
	 */
	private String deploymentId;
	/**
	 * Compared for equality with a value from the condition map in
	 * selectTemplateDefByCategoryAndState.
	 */
	private int versionState;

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

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDeploymentId() {
		return deploymentId;
	}

	public void setDeploymentId(String deploymentId) {
		this.deploymentId = deploymentId;
	}

	public int getVersionState() {
		return versionState;
	}

	public void setVersionState(int versionState) {
		this.versionState = versionState;
	}
}
