/*
 * Holds one table's permissions: its id, name and database name, four int settings for add,
 * delete, modify and visibility, and a nested list of BpmnFieldPrivilege entries for the table's
 * fields. BpmnTaskPrivilege groups lists of these for each task.
 */
package com.hq.bpmn.unify.bean;

import java.util.List;

public class BpmnTablePrivilege {
	private String id ;
	private String tableId;
	private String tableName;
	private String tableDBName;
	/**
	 * The four ints default to 0 when unset; nothing here limits their range.
	 */
	private int canNotAdd;
	private int canNotDelete;
	private int canNotModify;
	private int canNotVisible;
	/**
	 * Null until set; the getter returns the stored list itself, so callers that change it change
	 * this object's list.
	 */
	private List<BpmnFieldPrivilege> bpmnFieldPrivilegeList;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTableId() {
		return tableId;
	}
	public void setTableId(String tableId) {
		this.tableId = tableId;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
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
	public int getCanNotVisible() {
		return canNotVisible;
	}
	public void setCanNotVisible(int canNotVisible) {
		this.canNotVisible = canNotVisible;
	}
	public List<BpmnFieldPrivilege> getBpmnFieldPrivilegeList() {
		return bpmnFieldPrivilegeList;
	}
	public void setBpmnFieldPrivilegeList(List<BpmnFieldPrivilege> bpmnFieldPrivilegeList) {
		this.bpmnFieldPrivilegeList = bpmnFieldPrivilegeList;
	}
}
