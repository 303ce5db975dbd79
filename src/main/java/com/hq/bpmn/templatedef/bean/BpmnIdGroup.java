package com.hq.bpmn.templatedef.bean;

/**
 * 流程用户组
 */
public class BpmnIdGroup {
}
