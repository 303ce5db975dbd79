package com.hq.bpmn.templatedef.bean;

/**
 * 引擎候选人/组关系
 */
public class BpmnActIdentityLinkEntity {
}
