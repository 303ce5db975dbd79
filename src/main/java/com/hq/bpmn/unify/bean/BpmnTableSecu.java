/*
 * Holds one table-level permission row keyed by process definition id, task definition key and
 * runtime role. It names the table by id and database name and has four int settings for add,
 * delete, modify and visibility. It is the table counterpart of BpmnFieldSecu and lacks the table
 * name and field list that BpmnTablePrivilege carries.
 */
package com.hq.bpmn.unify.bean;

public class BpmnTableSecu {
	/**
	 * Public static and not final: the single value 0 is shared by all instances, while
	 * BpmnFieldSecu has a matching field set to 1.
	 */
	public static int TABLE_PRIVILEGE=0;
	private String id ;
	private String proDefId;
	private String taskDefKey;
	private String runTimeBpmnRole;
	private String tableId;
	private String tableDBName;
	private int canNotAdd;
	private int canNotDelete;
	private int canNotModify;
	private int canNotVisble;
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
	public int getCanNotAdd() {
		return canNotAdd;
	}
	public void setCanNotAdd(int canNotAdd) {
		this.canNotAdd = canNotAdd;
	}
	public int getCanNotDelete() {
		return canNotDelete;
	}
	public void setCanNotDelete(int canNotDelete) {
		this.canNotDelete = canNotDelete;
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
