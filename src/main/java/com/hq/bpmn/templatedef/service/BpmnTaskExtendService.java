/*
 * Declares one void operation that takes a BpmnTaskExtend object.
 */
package com.hq.bpmn.templatedef.service;

import com.hq.bpmn.processinstance.bean.BpmnTaskExtend;

public interface BpmnTaskExtendService{
	/**新增任务扩展信息
	 * @param extend
	 */
	public void addTaskExtend(BpmnTaskExtend extend);
}
