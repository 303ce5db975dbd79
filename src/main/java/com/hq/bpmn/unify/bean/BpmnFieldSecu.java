/*
 * Holds one field-level permission row keyed by process definition id, task definition key and
 * runtime role. It names the table and the field by id and database name, and has the same three
 * int settings as BpmnFieldPrivilege. Unlike that class, it has no field name but does carry the
 * process, task and role keys.
 */
package com.hq.bpmn.unify.bean;

public class BpmnFieldSecu {
	/**
	 * Public static and not final, so the single value 1 is shared by every instance and can be
	 * reassigned; BpmnTableSecu has a matching field set to 0.
	 */
	public static int FIELD_PRIVILEGE=1;
	private String id;
	private String proDefId;
	private String taskDefKey;
	private String runTimeBpmnRole;
	private String tableId;
	private String tableDBName;
	private String fieldId;
	private String fieldDBName;
	/**
	 * These ints stay 0 when never set.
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
	public String getProDefId() {
		return proDefId;
	}
	public void setProDefId(String proDefId) {
		this.proDefId = proDefId;
	}
	public String getTaskDefKey() {
		return taskDefKey;
	}
	public void setTaskDefKey(String taskDefKey) {
		this.taskDefKey = taskDefKey;
	}
	public String getRunTimeBpmnRole() {
		return runTimeBpmnRole;
	}
	public void setRunTimeBpmnRole(String runTimeBpmnRole) {
		this.runTimeBpmnRole = runTimeBpmnRole;
	}
	public String getTableId() {
		return tableId;
	}
	public void setTableId(String tableId) {
		this.tableId = tableId;
	}
	public String getTableDBName() {
		return tableDBName;
	}
	public void setTableDBName(String tableDBName) {
		this.tableDBName = tableDBName;
	}
	public String getFieldId() {
		return fieldId;
	}
	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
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
