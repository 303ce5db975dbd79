/*
 * Updates the business key of a historic process instance, taking its parameters as a string map
 * and returning an int.
 */
package com.hq.bpmn.processinstance.dao;

import java.util.Map;

public interface BpmnActHiProcinstDao {

	public int updateHiBusinessKeybyInsID(Map<String, String> map);

}
