/*
 * Defines queries for a task desk: waiting and historic tasks by user, by user and category, or by
 * extra where-clause text, returned as BpmnTicket lists. Several methods return a String rather
 * than tickets. The revoke, return and ticket-based lookups return generic row maps keyed by
 * column. Callers pick a method by the filter they have: a bare user id, a BpmnExecutionInfo bean
 * or a loose map.
 */
package com.hq.bpmn.processinstance.dao;

import com.hq.bpmn.processinstance.bean.BpmnExecutionInfo;
import com.hq.bpmn.processinstance.bean.BpmnTicket;

import java.util.List;
import java.util.Map;

public interface BpmnInfomationDeskServiceDao {

	public List<BpmnTicket> selectWaitingTasksByUserId(BpmnExecutionInfo bpmnExecutionInfo);
	public String selectWaitingTasksByUserSql(String userid);
	public List<BpmnTicket> selectWaitingTasksByCategoryAndUser(BpmnExecutionInfo bpmnExecutionInfo);
	public String selectSqlOfNativeWaitingTasksByUserCategory(BpmnExecutionInfo bpmnExecutionInfo);
	
	public List<BpmnTicket> selectHisTasksByUser(String userid);
	public List<BpmnTicket> selectHisTasksByUserAndCategory(BpmnExecutionInfo bpmnExecutionInfo);
	public String selectSqlOfNativeHisTasksByUserCategory(BpmnExecutionInfo bpmnExecutionInfo);
	public String selectHisTasksByUserSql(String userid);
	public List<Map<String,Object>> selectRevokeInfo(Map<String, Object> variable);
	public List<Map<String,Object>> selectReturnInfo(Map<String, Object> variable);
	
	public List<Map<String,Object>> selectWaitingTasksByTickets(Map<String, Object> variable);
	/**
	 * The where-clause variants take every input, including the clause text, as strings in one
	 * map.
	 */
	public List<BpmnTicket> selectWaitingTasksByUserCategoryAndWhereSql(Map<String, String> variable);
	public List<BpmnTicket> selectHisTasksByUserAndCategoryAndWhereSql(Map<String, String> variable);
	
	
}
