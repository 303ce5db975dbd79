package com.hq.bpmn.templatedef.bean;

/**
 * 流程用户
 */
public class BpmnIdUser {
}
