/*
 * Declares one void operation that takes a BpmnSequenceExtend and returns nothing.
 */
package com.hq.bpmn.templatedef.service;

import com.hq.bpmn.processinstance.bean.BpmnSequenceExtend;

public interface BpmnSequenceExtendService{
	/**新增连线扩展信息
	 * @param extend
	 */
	public void addSequenceExtend(BpmnSequenceExtend extend);
}
