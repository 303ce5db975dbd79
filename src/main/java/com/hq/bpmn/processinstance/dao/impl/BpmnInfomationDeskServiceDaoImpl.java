/*
 * Queries a user's to-do and done tasks, and the rows needed to revoke or return tickets, over the
 * engine tables joined with BPMN_TASK_EXTEND. Two base statements, WAITING_SQL and HIS_SQL, are
 * run as they are, narrowed by BY_CATEGORY to one process definition category, or wrapped with an
 * extra condition, and several methods return only the SQL text for the caller to run. Ticket
 * lists go through selectTickets with named parameters :userId and :bpmnType and map to
 * BpmnTicket, while revoke and return data come back as column maps from selectJumpInfo.
 */
package com.hq.bpmn.processinstance.dao.impl;

import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.processinstance.bean.BpmnExecutionInfo;
import com.hq.bpmn.processinstance.bean.BpmnTicket;
import com.hq.bpmn.processinstance.dao.BpmnInfomationDeskServiceDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class BpmnInfomationDeskServiceDaoImpl extends JdbcDaoSupport implements BpmnInfomationDeskServiceDao {

	/**
	 * Shared and stateless, so one mapper serves every query; it matches the SQL column aliases to
	 * BpmnTicket setters.
	 */
	private static final BeanPropertyRowMapper<BpmnTicket> ROW_MAPPER = BeanPropertyRowMapper.newInstance(BpmnTicket.class);

	/** 待办: 用户是办理人, 或任务未签收且用户是候选人或候选组成员 */
	private static final String WAITING_SQL = "SELECT E.BUSINESS_KEY_ AS ticketId, T.ID_ AS taskId, T.NAME_ AS state,"
			+ " T.TASK_DEF_KEY_ AS stateKey, T.DESCRIPTION_ AS description, D.CATEGORY_ AS bpmnType"
			+ " FROM ACT_RU_TASK T JOIN ACT_RU_EXECUTION E ON E.ID_ = T.PROC_INST_ID_ JOIN ACT_RE_PROCDEF D ON D.ID_ = T.PROC_DEF_ID_"
			+ " WHERE (T.ASSIGNEE_ = :userId OR T.ASSIGNEE_ IS NULL AND EXISTS (SELECT 1 FROM ACT_RU_IDENTITYLINK I"
			+ " WHERE I.TASK_ID_ = T.ID_ AND I.TYPE_ = 'candidate' AND (I.USER_ID_ = :userId"
			+ " OR I.GROUP_ID_ IN (SELECT M.GROUP_ID_ FROM ACT_ID_MEMBERSHIP M WHERE M.USER_ID_ = :userId))))";

	/** 已办: 用户办理完成的任务 */
	private static final String HIS_SQL = "SELECT P.BUSINESS_KEY_ AS ticketId, H.ID_ AS taskId, H.NAME_ AS state,"
			+ " H.TASK_DEF_KEY_ AS stateKey, H.DESCRIPTION_ AS description, D.CATEGORY_ AS bpmnType"
			+ " FROM ACT_HI_TASKINST H JOIN ACT_HI_PROCINST P ON P.PROC_INST_ID_ = H.PROC_INST_ID_ JOIN ACT_RE_PROCDEF D ON D.ID_ = H.PROC_DEF_ID_"
			+ " WHERE H.ASSIGNEE_ = :userId AND H.END_TIME_ IS NOT NULL";

	/**
	 * Appended straight after either base WHERE clause and binds :bpmnType; WAITING_SQL wraps its
	 * whole condition in parentheses, so this AND covers both the assignee branch and the
	 * candidate branch.
	 */
	private static final String BY_CATEGORY = " AND D.CATEGORY_ = :bpmnType";

	/**
	 * Both named parameters are always put, with bpmnType null for the base queries, because a
	 * name the SQL does not use is ignored; each call wraps the inherited JdbcTemplate in a new
	 * NamedParameterJdbcTemplate.
	 */
	private List<BpmnTicket> selectTickets(String sql, String userId, String bpmnType) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("bpmnType", bpmnType);
		return new NamedParameterJdbcTemplate(getJdbcTemplate()).query(sql, params, ROW_MAPPER);
	}

	/** 附加调用方的查询条件, 条件中的列名为结果列 ticketId, taskId, state, stateKey, description, bpmnType */
	private List<BpmnTicket> selectTicketsWhere(String sql, Map<String, String> variable) {
		// Wraps the base query as derived table W so the condition can refer to the result
		// aliases; the value under the first decoded key is inserted as the condition text, and
		// the values under the other two decoded keys bind :userId and :bpmnType in that order.
		return selectTickets("SELECT * FROM (" + sql + ") W WHERE " + variable.get(JsonUtil.decodeString("xjhrbWxl")),
				variable.get(JsonUtil.decodeString("vshrNb")), variable.get(JsonUtil.decodeString("crpnQ}wc")));
	}

	@Override
	public List<BpmnTicket> selectWaitingTasksByUserId(BpmnExecutionInfo bpmnExecutionInfo) {
		// bpmnType is passed as null, but WAITING_SQL never refers to it, so tasks of every
		// category come back.
		return selectTickets(WAITING_SQL, bpmnExecutionInfo.getUserId(), null);
	}

	@Override
	public String selectWaitingTasksByUserSql(String userid) {
		// Returns text only; userid is not bound, so whoever runs the statement must supply
		// :userId.
		return WAITING_SQL;
	}

	@Override
	public List<BpmnTicket> selectWaitingTasksByCategoryAndUser(BpmnExecutionInfo bpmnExecutionInfo) {
		return selectTickets(WAITING_SQL + BY_CATEGORY, bpmnExecutionInfo.getUserId(), bpmnExecutionInfo.getBpmnType());
	}

	@Override
	public String selectSqlOfNativeWaitingTasksByUserCategory(BpmnExecutionInfo bpmnExecutionInfo) {
		// Returns the text with :userId and :bpmnType still unbound.
		return WAITING_SQL + BY_CATEGORY;
	}

	@Override
	public List<BpmnTicket> selectHisTasksByUser(String userid) {
		// Done tasks are history rows with this assignee and a non-null END_TIME_, so a ticket
		// appears once for each task the user finished on it.
		return selectTickets(HIS_SQL, userid, null);
	}

	@Override
	public List<BpmnTicket> selectHisTasksByUserAndCategory(BpmnExecutionInfo bpmnExecutionInfo) {
		return selectTickets(HIS_SQL + BY_CATEGORY, bpmnExecutionInfo.getUserId(), bpmnExecutionInfo.getBpmnType());
	}

	@Override
	public String selectSqlOfNativeHisTasksByUserCategory(BpmnExecutionInfo bpmnExecutionInfo) {
		return HIS_SQL + BY_CATEGORY;
	}

	@Override
	public String selectHisTasksByUserSql(String userid) {
		// Returns text only; userid is ignored and :userId remains to be bound.
		return HIS_SQL;
	}

	/**
	 * Result columns are ticketId, currentKey, the running task's taskId and processDefinitionId;
	 * variable needs bpmnType, userId and ticketIds as a String[]. For example, if this user
	 * finished node A with reason completed and node B is now running unclaimed, the ticket yields
	 * one row with currentKey A and B's task id.
	 */
	@Override
	public List<Map<String,Object>> selectRevokeInfo(Map<String, Object> variable) {
		// 撤回: 最近结束的任务由该用户完成且可撤回, 当前任务有扩展且无需接收或尚未被接收; 跳回该任务的节点
		return selectJumpInfo("SELECT E.BUSINESS_KEY_ AS ticketId, H.TASK_DEF_KEY_ AS currentKey, T.ID_ AS taskId,"
				+ " T.PROC_DEF_ID_ AS processDefinitionId" + JUMP_FROM
				+ " JOIN BPMN_TASK_EXTEND HX ON HX.PROCESS_DEFINITION_ID = H.PROC_DEF_ID_ AND HX.TASK_KEY = H.TASK_DEF_KEY_"
				+ JUMP_WHERE + " AND (NOT X.TO_BE_RECEIVED OR T.ASSIGNEE_ IS NULL)"
				+ " AND HX.TO_BE_REVOKED AND H.DELETE_REASON_ = :completed AND H.ASSIGNEE_ = :userId", variable);
	}

	/**
	 * Returns previousKey in place of currentKey; unlike revoke, the latest finished task need not
	 * belong to this user or carry the completed reason, and the bound completed value goes unused
	 * by this SQL.
	 */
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

	/**
	 * H is the history task with the latest END_TIME_ in the instance, and MAX skips the null end
	 * times of running tasks; if two tasks ended at the same moment both match and the ticket
	 * yields two rows. Because JUMP_FROM inner-joins BPMN_TASK_EXTEND as X, a running task whose
	 * node has no extension row never appears.
	 */
	private static final String JUMP_WHERE = " WHERE D.CATEGORY_ = :bpmnType AND E.BUSINESS_KEY_ IN (:ticketIds)"
			+ " AND H.END_TIME_ = (SELECT MAX(END_TIME_) FROM ACT_HI_TASKINST WHERE PROC_INST_ID_ = T.PROC_INST_ID_)";

	private List<Map<String, Object>> selectJumpInfo(String sql, Map<String, Object> variable) {
		// Copies every entry of variable as a named parameter, then replaces ticketIds with a List
		// so IN (:ticketIds) expands to one placeholder per id; for example, {"T1","T2"} becomes
		// IN (?, ?), and a value that is not a String[] fails the cast.
		MapSqlParameterSource params = new MapSqlParameterSource(variable)
				.addValue("ticketIds", Arrays.asList((String[]) variable.get("ticketIds")))
				.addValue("completed", "completed");// 引擎给正常完成的任务记的删除原因
		// queryForList gives one map per row, keyed by the column aliases in the SELECT.
		return new NamedParameterJdbcTemplate(getJdbcTemplate()).queryForList(sql, params);
	}

	/**
	 * ticketIds here must be a Set of comma-joined strings; each element runs one query and the
	 * rows are concatenated, so {"T1,T2","T3"} runs twice, first with IN (T1, T2) and then with IN
	 * (T3).
	 */
	@Override
	public List<Map<String,Object>> selectWaitingTasksByTickets(Map<String, Object> variable) {
		// 每组单据号以","连接, 逐组按参数绑定查询
		Map<String, Object> params = new HashMap<String, Object>(variable);
		// params is a copy, so replacing ticketIds for each group leaves the caller's map
		// untouched while userId and bpmnType come from its entries.
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Object group : (Set<?>) variable.get("ticketIds")) {
			// split(",") keeps surrounding spaces, so "T1, T2" looks for " T2", and an element
			// without a comma becomes a one-item list.
			params.put("ticketIds", Arrays.asList(((String) group).split(",")));
			// Rows are appended in the set's iteration order, and a ticket listed in two groups
			// comes back twice.
			rows.addAll(new NamedParameterJdbcTemplate(getJdbcTemplate()).queryForList(
					WAITING_SQL + BY_CATEGORY + " AND E.BUSINESS_KEY_ IN (:ticketIds)", params));
		}
		return rows;
	}

	@Override
	public List<BpmnTicket> selectWaitingTasksByUserCategoryAndWhereSql(Map<String, String> variable) {
		// The caller's condition applies on top of the user and category filters.
		return selectTicketsWhere(WAITING_SQL + BY_CATEGORY, variable);
	}

	@Override
	public List<BpmnTicket> selectHisTasksByUserAndCategoryAndWhereSql(Map<String, String> variable) {
		return selectTicketsWhere(HIS_SQL + BY_CATEGORY, variable);
	}
}
