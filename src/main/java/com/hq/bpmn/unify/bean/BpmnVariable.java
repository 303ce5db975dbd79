/*
 * Holds one variable entry: its own id, the id of the process definition it belongs to, a type and
 * a name, all held as strings with no checks.
 */
package com.hq.bpmn.unify.bean;

public class BpmnVariable {
	private String id;
	private String processDefinitionId;
	private String type;
	private String name;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getProcessDefinitionId() {
		return processDefinitionId;
	}
	public void setProcessDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
}
