/*
 * Mutable bean for one template code row of BPMN_TEMP_CODE, read and written field by field by
 * BpmnTempCodeDaoImpl.
 */
package com.hq.bpmn.templatedef.bean;

/**
 * 模板编码
 */
public class BpmnTempCode {

	private String id;
	/**
	 * Joined against a category's CATEGORY and against BPMN_CODE.CODE_TYPE to find the custom
	 * codes of this template code.
	 */
	private String codeType;
	private String name;
	private String pId;
	/**
	 * Numeric type; BpmnCodeDaoImpl casts the column to text to compare it with a string argument.
	 */
	private Integer type;
	/**
	 * Boxed so it may be null; lists are ordered by ORDER_ID and then ID.
	 */
	private Integer orderId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCodeType() {
		return codeType;
	}

	public void setCodeType(String codeType) {
		this.codeType = codeType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getpId() {
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getOrderId() {
		return orderId;
	}

	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}
}
