package com.hq.bpmn.templatedef.bean;

/**
 * 业务表字段
 */
public class BpmnField {
}
