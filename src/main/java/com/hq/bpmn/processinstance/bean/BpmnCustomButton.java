/*
 * Plain bean for one custom button that holds an id, a display name, a key, and a type and order
 * kept as boxed Integers, so those two read as null rather than zero until set.
 */
package com.hq.bpmn.processinstance.bean;

/**
 * 自定义按钮
 */
public class BpmnCustomButton {

	private String id;
	private String buttonName;
	private String buttonKey;
	private Integer buttonType;
	private Integer buttonOrder;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getButtonName() {
		return buttonName;
	}

	public void setButtonName(String buttonName) {
		this.buttonName = buttonName;
	}

	public String getButtonKey() {
		return buttonKey;
	}

	public void setButtonKey(String buttonKey) {
		this.buttonKey = buttonKey;
	}

	public Integer getButtonType() {
		return buttonType;
	}

	public void setButtonType(Integer buttonType) {
		this.buttonType = buttonType;
	}

	public Integer getButtonOrder() {
		return buttonOrder;
	}

	public void setButtonOrder(Integer buttonOrder) {
		this.buttonOrder = buttonOrder;
	}
}
