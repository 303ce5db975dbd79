package com.hq.bpmn.processinstance.service;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.processinstance.bean.BpmnBatchCompleteResult;
import com.hq.bpmn.processinstance.bean.BpmnCustomButton;
import com.hq.bpmn.processinstance.bean.BpmnExecutionInfo;
import com.hq.bpmn.processinstance.bean.BpmnSequenceExtend;
import com.hq.bpmn.processinstance.bean.BpmnTicket;
import com.hq.bpmn.unify.bean.BatchTicketVariable;

import java.util.List;
import java.util.Map;

/**
 * 此类用于处理每一个流程环节中原子性操作的整合
 * 1.查询扩展属性列表
 * 2.处理用户批量审核
 */
public interface InformationDeskService {

	
	/**
	 * 批处理工作单
	 * @param bpmnBatch
	 * @param batchActions
	 * @return
	 */
	public ProcessResult<List<BpmnBatchCompleteResult>> batchCompleteBpmnTask(BpmnExecutionInfo bpmnBatch,String batchActions) ;
	
	/**
	 * 批量执行有变量的任务(锁单)
	 */
	public ProcessResult<List<BpmnBatchCompleteResult>> batchCompleteBpmnTaskWithNextTask(BpmnExecutionInfo bpmnBatch,String batchActions) ;

	/**
	 * 批量执行有变量的任务(锁单)
	 */
	public ProcessResult<List<BpmnBatchCompleteResult>> batchCompleteBpmnTaskWithNextTask(String userId, String bpmnType, List<BatchTicketVariable> variables, String batchActions) ;
	
	
	
	/**
	 * 查询批处理配置
	 * @param category
	 * @return
	 */
	public ProcessResult<List<BpmnCustomButton>> queryBathCompleteSequence(String category);
	
	/**
	 * 查询批处理配置
	 * @param bpmnInfo
	 * @return
	 */
	public ProcessResult<List<BpmnCustomButton>> queryBathCompleteSequence(BpmnExecutionInfo bpmnInfo);
	
	// 待办
	
	/**
	 * 查询流程实例实例任务列表
	 * @param userId
	 * @return 带有流程环节定义信息
	 */
	public ProcessResult<List<BpmnTicket>> queryNativeWaitingTasksByUser(String userId);
	
	/**
	 * 获得查询"流程实例实例任务"列表的Sql语句
	 * @param userId
	 * @return
	 */
	public ProcessResult<String> queryNativeWaitingTasksByUserSql(String userId);
	

	/**
	 * 查询流程实例实例任务列表
	 * 本地化查询
	 * @param bpmnExecutionInfo
	 * @return 带有流程环节定义信息
	 */
	public ProcessResult<List<BpmnTicket>> queryNativeWaitingTasksByUserAndCategory(BpmnExecutionInfo bpmnExecutionInfo );


	/**
	 * 本地化查询
	 * @param tempMap
	 * @return
	 */
	public ProcessResult<List<BpmnTicket>> queryNativeWaitingTasksByUserCategoryAndWhereSql(Map<String, String> tempMap);
	

	/**
	 * 本地化查询sql获得
	 * @param bpmnExecutionInfo
	 * @return
	 */
	public ProcessResult<String> querySqlOfNativeWaitingTasksByUserCategory(BpmnExecutionInfo bpmnExecutionInfo);
	
	
	// 已办
	
	/**
	 * 查询当前用户的历史审核(已办)
	 * @param userId
	 * @return
	 */
	public ProcessResult<List<BpmnTicket>> queryHisTaskByUser(String userId);
	
	/**
	 * 获得查询当前用户的历史审核(已办)语句
	 * @param userId
	 * @return
	 */
	public ProcessResult<String> queryHisTaskByUserSql(String userId);
	
	/**
	 * 查询当前用户的历史审核(已办) 本地化查询
	 * @param bpmnExecutionInfo
	 * @return
	 */
	public ProcessResult<List<BpmnTicket>> queryHisTasksByUserAndCategory(BpmnExecutionInfo bpmnExecutionInfo);
	
	/**
	 * 本地化查询
	 * 查询当前用户的历史审核(已办) 附加查询条件
	 * @param tempMap
	 * @return
	 */
	public ProcessResult<List<BpmnTicket>> queryHisTasksByUserAndCategoryAndWhereSql(Map<String, String> tempMap);
	
	/**
	 * 本地化查询sql获得
	 * @param bpmnExecutionInfo
	 * @return
	 */
	public ProcessResult<String> queryNativehisTasksByUserCategorySql(BpmnExecutionInfo bpmnExecutionInfo);
	
	/**
	 * 查询当前用户的历史审核(已办)
	 * @param userId
	 * @param category
	 * @return
	 */
	public ProcessResult<List<BpmnTicket>> queryHisTaskByUserAndCategory(String userId, String category);
	
	/**
	 * 获得支持批处理环节的预执行动作(每个环节固定)
	 * @param category
	 * @param sequenceKey
	 * @return
	 */
	public ProcessResult<BpmnSequenceExtend> queryBatchBpmnPreAction(String category,String sequenceKey);
	
	/**
	 * 查询当前任务的自定义按钮
	 * @param bpmnInfo
	 * @return
	 */
	public ProcessResult<List<BpmnCustomButton>> queryCustomButtonTask(BpmnExecutionInfo bpmnInfo);
	
}
