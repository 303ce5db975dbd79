/*
 * Holds one field's permissions: the field's id, name and database name, plus three int settings
 * for not-modifiable, not-visible and must-fill-in. BpmnTablePrivilege keeps a list of these for
 * each table.
 */
package com.hq.bpmn.unify.bean;

public class BpmnFieldPrivilege {
	private String id ;
	private String fieldId;
	private String fieldName;
	private String fieldDBName;
	/**
	 * These ints stay 0 when never set; nothing here limits their range.
	 */
	private int canNotModify;
	private int canNotVisble;
	private int mustFillIn;
	
	public int getMustFillIn() {
		return mustFillIn;
	}
	public void setMustFillIn(int mustFillIn) {
		this.mustFillIn = mustFillIn;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getFieldId() {
		return fieldId;
	}
	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public String getFieldDBName() {
		return fieldDBName;
	}
	public void setFieldDBName(String fieldDBName) {
		this.fieldDBName = fieldDBName;
	}
	public int getCanNotModify() {
		return canNotModify;
	}
	public void setCanNotModify(int canNotModify) {
		this.canNotModify = canNotModify;
	}
	public int getCanNotVisble() {
		return canNotVisble;
	}
	public void setCanNotVisble(int canNotVisble) {
		this.canNotVisble = canNotVisble;
	}
}
