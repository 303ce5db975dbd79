package com.hq.bpmn.processinstance.service;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.processinstance.bean.BpmnExecutionInfo;
import com.hq.bpmn.processinstance.bean.BpmnProcess;
import com.hq.bpmn.processinstance.bean.BpmnSequenceExtend;
import com.hq.bpmn.processinstance.bean.BpmnSubTask;
import com.hq.bpmn.processinstance.bean.BpmnTicket;

import java.util.List;
import java.util.Map;

import org.activiti.engine.TaskService;
import org.activiti.engine.impl.pvm.PvmActivity;

/**
 * 流程调度中心,工作流核心
 *
 */
public interface ProcessInstanceService {
	
	/**
	 * 查询流程参数
	 * @param variable
	 * @param param
	 */
	public void queryBpmnParam(String variable, Map<String, Object> param) ;
	
	/**
	 * 查询流程当前的运行状态
	 * @param bpmnInfo
	 * @return
	 */
	public ProcessResult<List<BpmnTicket>> queryBpmnState(BpmnExecutionInfo bpmnInfo);
	
	/**
	 * 查询当前任务的所有执行线
	 * @param processInstanceId
	 * @return
	 */
	public ProcessResult<List<BpmnTicket>> queryBpmnState(String processInstanceId);
	
	/**
	 * 查询流程当前的变量
	 * @param processInstanceId
	 * @return
	 */
	public ProcessResult<Map<String, Object>> getProcessVariables(String processInstanceId) ;
	
	/**
	 * 查询流程运行中的变量数据
	 * @param bpmnInfo
	 * @return
	 */
	public ProcessResult<Map<String, Object>> queryProcessVariables(BpmnExecutionInfo bpmnInfo);

	/**
	 * 查询流程图流转(查整个流程的单据定义)
	 * @param bpmnInfo
	 * @return
	 */
	public ProcessResult<List<BpmnProcess>> queryBpmnProcess(BpmnExecutionInfo bpmnInfo);
	
	/**
	 * complete方法,完成当前任务
	 * @param bpmnInfo
	 * @param bpmnProcess
	 * @return TASK_ID
	 */
	public ProcessResult<String> runBpmnProcess(BpmnExecutionInfo bpmnInfo, BpmnProcess bpmnProcess);
	
	/**
	 * complete方法,完成当前任务并且返回新的任务集合
	 * @param bpmnInfo
	 * @param bpmnProcess
	 * @return 返回新的任务集合
	 */
	public ProcessResult<List<BpmnTicket>> runBpmnProcessWithNextTask(BpmnExecutionInfo bpmnInfo, BpmnProcess bpmnProcess) ;
	
	/**
	 * 查询预执行动作
	 * @param bpmnInfo
	 * @param bpmnProcess
	 * @return
	 */
	public ProcessResult<List<BpmnSequenceExtend>> queryBpmnPreAction(BpmnExecutionInfo bpmnInfo, BpmnProcess bpmnProcess);
	
	/**
	 * 启动流程
	 * @param bpmnInfo
	 * @return PROCESS_INSTANCE_ID
	 */
	public ProcessResult<String> createBpmnProcess(BpmnExecutionInfo bpmnInfo);
	
	/**
	 * 执行预定义动作
	 * @param variables
	 * @param taskService
	 * @param userId
	 * @param processInstanceId
	 * @param taskId
	 */
	public void executionPreAction(Map<String, Object> variables, TaskService taskService, String userId, String processInstanceId, String taskId) ;
	
	/**
	 * 启动流程并且进入第二环节
	 * @param bpmnInfo
	 * @return
	 */
	public ProcessResult<List<BpmnTicket>> createBpmnProcessWithNextTask(BpmnExecutionInfo bpmnInfo) ;
	
	
	/**
	 * 取得流程当前任务状态位置
	 * @param bpmnProcess
	 * @return
	 */
	public PvmActivity queryCurrentPvmActivity(BpmnProcess bpmnProcess) ;
	
	/**
	 * 创建子任务
	 * @param bpmnSubTask
	 * @return subTaskId
	 */
	public ProcessResult<String> createSubTask(BpmnSubTask bpmnSubTask);
	
	/**
	 * 查询子任务
	 * @param bpmnInfo
	 * @return
	 */
	public ProcessResult<Map<String, List<BpmnSubTask>>> queryBpmnSubTask(BpmnExecutionInfo bpmnInfo);
	
	/**
	 * 执行子任务
	 * @param bpmnSubTask
	 * @return
	 */
	public ProcessResult<String> exeSubTask(BpmnSubTask bpmnSubTask);
	
	
}
