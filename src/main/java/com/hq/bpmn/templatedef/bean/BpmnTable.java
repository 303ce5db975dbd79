package com.hq.bpmn.templatedef.bean;

/**
 * 业务表
 */
public class BpmnTable {
}
