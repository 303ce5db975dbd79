package com.hq.bpmn.processinstance.dao.impl;

import com.hq.bpmn.processinstance.bean.BpmnExecutionInfo;
import com.hq.bpmn.processinstance.bean.BpmnTicket;
import com.hq.bpmn.processinstance.dao.BpmnInfomationDeskServiceDao;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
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
		// 撤回: 最近结束的任务由该用户完成且可撤回, 当前任务有扩展且无需接收或尚未被接收; 跳回该任务的节点
		return selectJumpInfo("SELECT E.BUSINESS_KEY_ AS ticketId, H.TASK_DEF_KEY_ AS currentKey, T.ID_ AS taskId,"
				+ " T.PROC_DEF_ID_ AS processDefinitionId" + JUMP_FROM
				+ " JOIN BPMN_TASK_EXTEND HX ON HX.PROCESS_DEFINITION_ID = H.PROC_DEF_ID_ AND HX.TASK_KEY = H.TASK_DEF_KEY_"
				+ JUMP_WHERE + " AND (NOT X.TO_BE_RECEIVED OR T.ASSIGNEE_ IS NULL)"
				+ " AND HX.TO_BE_REVOKED AND H.DELETE_REASON_ = :completed AND H.ASSIGNEE_ = :userId", variable);
	}

	@Override
	public List<Map<String,Object>> selectReturnInfo(Map<String, Object> variable) {
		// 退回: 当前任务可退回且用户可办理(无候选, 已分配给该用户, 或未分配而用户为候选); 跳回最近结束的任务的节点
		return selectJumpInfo("SELECT E.BUSINESS_KEY_ AS ticketId, H.TASK_DEF_KEY_ AS previousKey, T.ID_ AS taskId,"
				+ " T.PROC_DEF_ID_ AS processDefinitionId" + JUMP_FROM + JUMP_WHERE + " AND X.TO_BE_RETURNED"
				+ " AND (NOT EXISTS (SELECT 1 FROM ACT_RU_IDENTITYLINK I WHERE I.TASK_ID_ = T.ID_) OR T.ASSIGNEE_ = :userId"
				+ " OR T.ASSIGNEE_ IS NULL AND EXISTS (SELECT 1 FROM ACT_RU_IDENTITYLINK I WHERE I.TASK_ID_ = T.ID_"
				+ " AND (I.USER_ID_ = :userId OR I.GROUP_ID_ IN (SELECT GROUP_ID_ FROM ACT_ID_MEMBERSHIP WHERE USER_ID_ = :userId))))",
				variable);
	}

	/** 该类型下所给工单的运行中任务, 及其流程实例最近结束的历史任务 H */
	private static final String JUMP_FROM = " FROM ACT_RU_TASK T JOIN ACT_RU_EXECUTION E ON E.ID_ = T.PROC_INST_ID_"
			+ " JOIN ACT_RE_PROCDEF D ON D.ID_ = T.PROC_DEF_ID_"
			+ " JOIN BPMN_TASK_EXTEND X ON X.PROCESS_DEFINITION_ID = T.PROC_DEF_ID_ AND X.TASK_KEY = T.TASK_DEF_KEY_"
			+ " JOIN ACT_HI_TASKINST H ON H.PROC_INST_ID_ = T.PROC_INST_ID_";

	private static final String JUMP_WHERE = " WHERE D.CATEGORY_ = :bpmnType AND E.BUSINESS_KEY_ IN (:ticketIds)"
			+ " AND H.END_TIME_ = (SELECT MAX(END_TIME_) FROM ACT_HI_TASKINST WHERE PROC_INST_ID_ = T.PROC_INST_ID_)";

	private List<Map<String, Object>> selectJumpInfo(String sql, Map<String, Object> variable) {
		MapSqlParameterSource params = new MapSqlParameterSource(variable)
				.addValue("ticketIds", Arrays.asList((String[]) variable.get("ticketIds")))
				.addValue("completed", "completed");// 引擎给正常完成的任务记的删除原因
		return new NamedParameterJdbcTemplate(getJdbcTemplate()).queryForList(sql, params);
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
