/*
 * Evaluates an injected expression to a JSON object string and copies each top-level entry into an
 * execution variable of the same name when the listener fires.
 */
package com.hq.bpmn.processinstance.eventlistener;

import java.util.HashMap;

import net.sf.json.JSONObject;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.ExecutionListener;
import org.activiti.engine.delegate.Expression;

/**
 * 类SetVariablesExecutionListener.java的实现描述：设置执行变量监听器
 *
 */
public class SetVariablesExecutionListener implements ExecutionListener {

	private static final long serialVersionUID = 6723314853239154376L;
	private Expression variables;


	public void setVariables(Expression variables) {
		this.variables = variables;
	}

	@Override
	public void notify(DelegateExecution execution) throws Exception {
		// The expression must evaluate to a String, or the cast fails.
		String json = (String) variables.getValue(execution);
		HashMap<String, Object> variablesMap = (HashMap<String, Object>) JSONObject.toBean(JSONObject.fromObject(json), HashMap.class);
		for(String key:variablesMap.keySet()) {
			// setVariable replaces any existing variable of the same name with the JSON value.
			execution.setVariable(key, variablesMap.get(key));
		}

	}
}
