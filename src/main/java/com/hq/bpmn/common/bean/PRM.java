/*
 * Holds the fixed error codes and user-facing messages that the workflow operations report, mostly
 * as pairs: a constant ending in _CODE and a message constant of the same name without it. The
 * code suits the code field of ProcessResult and the message its message field, but nothing links
 * the two except their names. The success messages near the end have no code partner. An interface
 * is used only as a holder, so every field is implicitly public, static and final.
 */
package com.hq.bpmn.common.bean;

public interface PRM {
	/**
	 * Each error keeps its code and message on adjacent lines; when adding one, keep the pair
	 * together and give the code the next free value.
	 */
	public final static String BPMN_TYPE_WITH_NONE_DEF_CODE="BPM_0000";		                                //该流程类型无对应的流程定义
	public final static String BPMN_TYPE_WITH_NONE_DEF="该流程类型无对应的流程定义";
	public final static String USER_WITH_NONE_STARTABLE_CODE="BPM_0001";                                    //当前用户无权限开启该流程
	public final static String USER_WITH_NONE_STARTABLE="当前用户无权限开启工作流 ";
    public final static String PROCESS_INST_EXISTED_CODE="BPM_0002";                                        //该流程类型已经创建流程实例
	public final static String PROCESS_INST_EXISTED="该流程类型工单号已经创建流程实例";
	public final static String BPMN_TYPE_WITH_NONE_STARTED_DEF_CODE="BPM_0003";                             //该流程类型无启用流程版本
	public final static String BPMN_TYPE_WITH_NONE_STARTED_DEF="该流程类型无启用流程版本";
	/**
	 * BPM_0004 to BPM_0007 report request parameters that arrived empty, and the message names the
	 * parameter as it was submitted, such as userId or bpmnType.
	 */
	public final static String PARAM_USER_ID_IS_NULL_CODE="BPM_0004";                                       //所提交的userId为空
	public final static String PARAM_USER_ID_IS_NULL="参数userId为空";
	public final static String PARAM_BPMN_TYPE_IS_NULL_CODE="BPM_0005";                                     //所提交的bpmnType为空
	public final static String PARAM_BPMN_TYPE_IS_NULL="参数bpmnType为空";
	public final static String PARAM_BPMN_BATCH_TRANSITION_IS_NULL_CODE="BPM_0006";                         //所提交的bpmnBatchTransition为空
	public final static String PARAM_BPMN_BATCH_TRANSITION_IS_NULL="参数bpmnBatchTransition为空";
	public final static String PARAM_BPMN_BATCH_TICKET_IS_NULL_CODE="BPM_0007";                             //批量处理工单号为空
	public final static String PARAM_BPMN_BATCH_TICKET_IS_NULL="批量处理工单号为空";
	
	public final static String BPMN_DEF_WITH_NONE_BATCH_TRANSITION_CODE="BPM_0008";                         //该流程定义无对应的连接线
	public final static String BPMN_DEF_WITH_NONE_BATCH_TRANSITION="流程定义无对应连接线";
	public final static String PROCESS_INST_WITH_NONE_REVOKE_TASK_CODE="BPM_0009";                          //该流程实例无对应的可撤销的流程节点
	public final static String PROCESS_INST_WITH_NONE_REVOKE_TASK="流程实例无可撤销节点";
	/**
	 * From here on the codes carry five digits, BPM_00010 rather than BPM_0010, so sorting codes
	 * as text does not follow their numbers: BPM_00010 sorts before BPM_0002 because at the eighth
	 * character '1' comes before '2'.
	 */
	public final static String PROCESS_INST_START_FALSE_CODE="BPM_00010";                                   //流程实例启动失败
	public final static String PROCESS_INST_START_FALSE="流程实例发布失败";
	public final static String PROCESS_INST_CHANGE_TO_DESINATION_FALSE_CODE="BPM_00011";                     //流程实例迁移失败
	public final static String PROCESS_INST_CHANGE_TO_DESINATION_FALSE="迁移失败：无法找到目标节点";
	public final static String PROCESS_INST_CANNOT_FIND_STOP_FALSE_CODE="BPM_00012";                         //终止流程实例失败 无对应流程实例
	public final static String PROCESS_INST_CANNOT_FIND_STOP_FALSE="终止流程实例失败：无对应流程实例";
	public final static String PROCESS_INST_CANNOT_FIND_DELETE_FALSE_CODE="BPM_00013";                       //删除流程实例失败
	public final static String PROCESS_INST_CANNOT_FIND_DELETE_FALSE="删除流程实例失败：无对应流程实例";
	/**
	 * BPM_00014 to BPM_00016 are permission failures for completing, revoking and returning an
	 * instance, while BPM_00017 is the case where the instance has no node to return to.
	 */
	public final static String PROCESS_INST_WITH_NONE_COMPLETEABLE_CODE="BPM_00014";                        //无完成权限
	public final static String PROCESS_INST_WITH_NONE_COMPLETEABLE="流程实例无处理权限";
	public final static String PROCESS_INST_WITH_NONE_REVOKEABLE_CODE="BPM_00015";                          //无撤销权限
	public final static String PROCESS_INST_WITH_NONE_REVOKEABLE="流程实例无撤销权限";
	public final static String PROCESS_INST_WITH_NONE_RETURNABLE_CODE="BPM_00016";                          //无退回权限
	public final static String PROCESS_INST_WITH_NONE_RETURNABLE="流程实例无退回权限";
	public final static String PROCESS_INST_WITH_NONE_RETURN_TASK_CODE="BPM_00017";                         //该流程实例无可退回节点
	public final static String PROCESS_INST_WITH_NONE_RETURN_TASK="流程实例无可退回节点";	
	/**
	 * BPM_00020 to BPM_00023 cover template editing and the one-step-to-end path: deleting a task
	 * node already in a template, a one-step task with no candidate user or group, and its default
	 * flow being absent or set wrongly.
	 */
	public final static String BPMN_DEF_WITH_DELETE_ALREADYEXISTS_USERTASK_CODE="BPM_00020";                //删除流程模板已经存在的任务节点
	public final static String BPMN_DEF_WITH_DELETE_ALREADYEXISTS_USERTASK="删除流程模板已经存在的任务节点";
	public final static String BPMN_ONESTEPCOMPLETEBPMNPROCESS_WITH_NONE_CANDIDATE_CODE="BPM_00021";        //一步结束流程实例没有候选人或者候选组
	public final static String BPMN_ONESTEPCOMPLETEBPMNPROCESS_WITH_NONE_CANDIDATE="一步到底没有设置候选人或者候选组";
	public final static String BPMN_ONESTEPCOMPLETEBPMNPROCESS_WITH_NONE_DEFAULT_FLOW_CODE="BPM_00022";      //一步结束任务没有设置默认连线
	public final static String BPMN_ONESTEPCOMPLETEBPMNPROCESS_WITH_NONE_DEFAULT_FLOW="一步到底任务没有设置默认连线";
	public final static String BPMN_ONESTEPCOMPLETEBPMNPROCESS_WITH_ERROR_DEFAULT_FLOW_CODE="BPM_00023";    //一步结束任务默认连线设置错误
	public final static String BPMN_ONESTEPCOMPLETEBPMNPROCESS_WITH_ERROR_DEFAULT_FLOW="一步到底任务默认连线设置错误";
	/**
	 * Countersign failure when no participants are set, followed by the check that the current
	 * user may execute the given task.
	 */
	public final static String BPMN_COUNTERSIGN_WITH_NONE_PARTICIPANTS_CODE="BPM_00024";                    //会签任务没有参与人
	public final static String BPMN_COUNTERSIGN_WITH_NONE_PARTICIPANTS="会签任务没有参与人";
	public final static String BPMN_TASK_WITH_NONE_PRIVILEGE_CODE="BPM_00025";                              //当前用户任务没有权限执行
	public final static String BPMN_TASK_WITH_NONE_PRIVILEGE="当前用户任务没有权限执行";

	
	/**
	 * Success messages have no code constant, so nothing in this interface supplies a code for a
	 * successful result.
	 */
	public final static String ONESTEPCOMPLETEBPMNPROCESS_INST_COMPLETE_SUCCESS="一步到底流程流转成功";
	public final static String PROCESS_INST_COMPLETE_SUCCESS="流程实例流转成功";
    public final static String COUNTERSIGN_INST_COMPLETE_SUCCESS="会签实例流转成功";
	public final static String PROCESS_INST_REVOKE_SUCCESS="流程实例撤销成功";
	public final static String PROCESS_INST_RETURN_SUCCESS="流程实例退回成功";
	public final static String PROCESS_INST_RECEIVE_SUCCESS="接收成功";
    public final static String PROCESS_INST_START_SUCCESS="流程实例发布成功";
    
    /**
     * Messages for saving, saving as and deploying a process definition, again without codes.
     */
    public final static String PROCESS_DEF_SAVE_SUCCESS="保存成功";
    public final static String PROCESS_DEF_SAVE_AS_SUCCESS="另存成功";
    public final static String PROCESS_DEF_DEPLOYMENT_SUCCESS="部署成功";
}
