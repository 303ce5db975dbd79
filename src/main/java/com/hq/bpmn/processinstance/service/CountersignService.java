package com.hq.bpmn.processinstance.service;

import com.hq.bpmn.exception.BpmnException;

import java.util.List;

import org.activiti.engine.impl.pvm.delegate.ActivityExecution;

/**
 * 会签的相关方法
 */
public interface CountersignService {
	
	/**
	 * 说明流程引擎是否应该往下走
	 * @param execution
	 * @return 是否应该往下走
	 */
	public  boolean isComplete(ActivityExecution execution);
	
	/**
	 * 设置多实例副本的候选人信息,为批处理候选人做准备
	 * @param execution
	 * @param userConfig 候选用户
	 * @param groupConfig 候选组
	 * @return 候选用户ID的集合
	 */
	public  List<String> setCollection(ActivityExecution execution, String userConfig, String groupConfig) throws BpmnException;
	
}
