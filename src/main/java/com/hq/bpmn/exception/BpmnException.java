/*
 * Checked exception that carries an error code next to the message; getCode returns the code given
 * to the constructor unchanged.
 */
package com.hq.bpmn.exception;

/**
 * 工作流异常, code 为 PRM 中的错误码
 */
public class BpmnException extends Exception {

	private static final long serialVersionUID = 1L;

	private String code;

	public BpmnException(String code, String message) {
		super(message);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
