/*
 * Mutable bean for one custom code row of BPMN_CODE; BpmnCodeDaoImpl maps columns onto it by name
 * and writes every field back in its insert and update statements.
 */
package com.hq.bpmn.templatedef.bean;

/**
 * 自定义编码
 */
public class BpmnCode {

	private String id;
	private String codeKey;
	private String codeName;
	/**
	 * Groups codes into sets; selectCodeByCodeType and selectCodeByTempType both filter on this
	 * column.
	 */
	private String codeType;
	/**
	 * Id of a parent code, stored as given with no check that the parent row exists.
	 */
	private String superId;
	/**
	 * Boxed so a null order can be written; the DAO lists codes by ORDER_ID and then ID, so equal
	 * orders still come back in a fixed sequence.
	 */
	private Integer orderId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCodeKey() {
		return codeKey;
	}

	public void setCodeKey(String codeKey) {
		this.codeKey = codeKey;
	}

	public String getCodeName() {
		return codeName;
	}

	public void setCodeName(String codeName) {
		this.codeName = codeName;
	}

	public String getCodeType() {
		return codeType;
	}

	public void setCodeType(String codeType) {
		this.codeType = codeType;
	}

	public String getSuperId() {
		return superId;
	}

	public void setSuperId(String superId) {
		this.superId = superId;
	}

	public Integer getOrderId() {
		return orderId;
	}

	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}
}
