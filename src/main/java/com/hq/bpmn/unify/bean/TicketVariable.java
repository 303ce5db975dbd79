/*
 * Holds the name, type and value of one variable, all as strings; the value is kept as text
 * whatever the type says, with no conversion here.
 */
package com.hq.bpmn.unify.bean;

public class TicketVariable {
	private String name;
	private String type;
	private String value;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
}
