package com.hq.bpmn.processinstance.dao.impl;

import com.hq.bpmn.processinstance.bean.BpmnExecutionInfo;
import com.hq.bpmn.processinstance.bean.BpmnTicket;
import com.hq.bpmn.processinstance.dao.BpmnInfomationDeskServiceDao;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class BpmnInfomationDeskServiceDaoImpl extends JdbcDaoSupport implements BpmnInfomationDeskServiceDao {

	private static final BeanPropertyRowMapper<BpmnTicket> ROW_MAPPER = BeanPropertyRowMapper.newInstance(BpmnTicket.class);

	@Override
	public List<BpmnTicket> selectWaitingTasksByUserId(BpmnExecutionInfo bpmnExecutionInfo) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String selectWaitingTasksByUserSql(String userid) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<BpmnTicket> selectWaitingTasksByCategoryAndUser(BpmnExecutionInfo bpmnExecutionInfo) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String selectSqlOfNativeWaitingTasksByUserCategory(BpmnExecutionInfo bpmnExecutionInfo) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<BpmnTicket> selectHisTasksByUser(String userid) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<BpmnTicket> selectHisTasksByUserAndCategory(BpmnExecutionInfo bpmnExecutionInfo) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String selectSqlOfNativeHisTasksByUserCategory(BpmnExecutionInfo bpmnExecutionInfo) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String selectHisTasksByUserSql(String userid) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Map<String,Object>> selectRevokeInfo(Map<String, Object> variable) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Map<String,Object>> selectReturnInfo(Map<String, Object> variable) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Map<String,Object>> selectWaitingTasksByTickets(Map<String, Object> variable) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<BpmnTicket> selectWaitingTasksByUserCategoryAndWhereSql(Map<String, String> variable) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<BpmnTicket> selectHisTasksByUserAndCategoryAndWhereSql(Map<String, String> variable) {
		throw new UnsupportedOperationException();
	}
}
