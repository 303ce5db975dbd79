/*
 * Mutable bean for one template category row of BPMN_TEMP_CATEGORY; the accessors getpId and
 * setpId expose the property pId, which the row mapper matches to the P_ID column.
 */
package com.hq.bpmn.templatedef.bean;

/**
 * 模板类别
 */
public class BpmnTempCategory {

	private String id;
	private String name;
	/**
	 * Category key; template codes join on it against their CODE_TYPE, and category rows are
	 * deleted by it.
	 */
	private String category;
	/**
	 * Parent category id; updateTempCategoryByParentId moves children by rewriting this value.
	 */
	private String pId;
	private String description;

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

	public String getpId() {
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
