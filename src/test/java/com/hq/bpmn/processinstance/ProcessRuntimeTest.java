/*
 * Checks the /processinstance handlers and their BpmnService counterparts on one two-step process:
 * apply, open to u1, leads by the toApprove or toEnd flow, and approve is open to group g3 and so
 * to u2. deployOnce deploys it once into the static procDefId and adds task rows that allow revoke
 * at apply and receive, return and sub tasks at approve. Tests start a ticket with start, pick an
 * action getProcess offers a user with action, send it back unchanged to setProcess through run,
 * and read the current task with state or current. Each test uses its own ticket, and some insert
 * rows for flows, variables or privileges before calling the handler that reads them.
 */
package com.hq.bpmn.processinstance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.hq.bpmn.BpmnTestBase;
import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.unify.service.BpmnService;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * J1-J10: the /processinstance handlers and the matching bpmnService calls.
 */
public class ProcessRuntimeTest extends BpmnTestBase {

	/**
	 * Category sent as bpmnType with every call and set as the deployment's targetNamespace.
	 */
	private static final String TYPE = "t3runtime";

	private static String procDefId;

	@Autowired
	private BpmnService bpmnService;

	@Before
	public void deployOnce() {
		if (procDefId != null) {
			return;
		}
		// Variable tested by both conditional flows out of apply; each flow is taken only when it
		// holds that flow's own id.
		String transition = JsonUtil.decodeString("crpnQxhj|a\u007fcddHl");
		procDefId = deploy("runtime.bpmn", "<definitions xmlns='http://www.omg.org/spec/BPMN/20100524/MODEL'"
				+ " xmlns:activiti='http://activiti.org/bpmn' targetNamespace='" + TYPE + "'>"
				+ "<process id='runtime' name='runtime' activiti:candidateStarterUsers='u1'>"
				+ "<startEvent id='start'/><sequenceFlow id='f0' sourceRef='start' targetRef='apply'/>"
				+ "<userTask id='apply' name='Apply' activiti:candidateUsers='u1'/>"
				+ "<sequenceFlow id='toApprove' name='approve' sourceRef='apply' targetRef='approve'>"
				+ "<conditionExpression>${" + transition + " == 'toApprove'}</conditionExpression></sequenceFlow>"
				+ "<sequenceFlow id='toEnd' name='finish' sourceRef='apply' targetRef='end'>"
				+ "<conditionExpression>${" + transition + " == 'toEnd'}</conditionExpression></sequenceFlow>"
				+ "<userTask id='approve' name='Approve' activiti:candidateGroups='g3'/>"
				+ "<sequenceFlow id='f3' sourceRef='approve' targetRef='end'/>"
				+ "<endEvent id='end'/></process></definitions>");
		// u1 may start the process and work apply; u2 reaches approve through group g3.
		user("u1");
		user("u2", "g3");
		// Allows revoking once apply is done; revokeReceiveAndReturn uses it as action type 8.
		jdbc.update("INSERT INTO BPMN_TASK_EXTEND (ID, PROCESS_DEFINITION_ID, TASK_KEY, TO_BE_REVOKED) VALUES ('te1', ?, 'apply', TRUE)", procDefId);
		// Allows receiving, returning and sub tasks at approve; revokeReceiveAndReturn uses the
		// first two as action types 6 and 7.
		jdbc.update("INSERT INTO BPMN_TASK_EXTEND (ID, PROCESS_DEFINITION_ID, TASK_KEY, TO_BE_RECEIVED, TO_BE_RETURNED, CREATE_SUB_TASK)"
				+ " VALUES ('te2', ?, 'approve', TRUE, TRUE, TRUE)", procDefId);
	}

	private JSONObject call(String path, String... params) throws Exception {
		// bpmnType is added to every request, so callers pass only the other pairs.
		MockHttpServletRequestBuilder request = post("/processinstance/" + path).param("bpmnType", TYPE);
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return JSONObject.fromObject(mvc.perform(request).andReturn().getResponse().getContentAsString());
	}

	private JSONObject start(String ticket) throws Exception {
		// Starts as u1 with one string variable amount of 5, read back in variablesAndPrivileges.
		return call("newProcess", "userId", "u1", "ticketId", ticket,
				"variable", "[{\"name\":\"amount\",\"type\":\"string\",\"value\":\"5\"}]");
	}

	/** The action of the given type that getProcess offers to the user. */
	private JSONObject action(String ticket, String userId, int type) throws Exception {
		// getProcess lists the actions a user may take on the ticket's current task.
		JSONArray actions = call("getProcess", "userId", userId, "ticketId", ticket).getJSONArray("result");
		for (int i = 0; i < actions.size(); i++) {
			// Returns the first action of this type, so when two flows share type 2 the list order
			// decides; for u1 at apply it is toApprove.
			if (actions.getJSONObject(i).getInt("type") == type) {
				return actions.getJSONObject(i);
			}
		}
		throw new AssertionError("no action of type " + type + " in " + actions);
	}

	private JSONObject run(String ticket, String userId, JSONObject process) throws Exception {
		// The chosen action goes back as JSON text in the process parameter.
		return call("setProcess", "userId", userId, "ticketId", ticket, "process", process.toString());
	}

	private String state(String ticket) throws Exception {
		return call("getBpmnState", "ticketId", ticket).getJSONArray("result").getJSONObject(0).getString("stateKey");
	}

	@Test
	public void startListCompleteAndState() throws Exception {
		JSONObject started = start("r1");
		// The message shows the whole response if starting fails.
		assertTrue(started.toString(), started.getBoolean("success"));
		assertEquals("apply", state("r1"));
		// Starting a ticket that already has an instance is refused with BPM_0002.
		assertEquals("BPM_0002", start("r1").getString("code"));

		JSONArray forStranger = call("getProcess", "userId", "u2", "ticketId", "r1").getJSONArray("result");
		// u2 is not a candidate at apply and is offered nothing.
		assertTrue(forStranger.toString(), forStranger.isEmpty());
		JSONObject toApprove = action("r1", "u1", 2);
		assertEquals("toApprove", toApprove.getString("id"));

		JSONObject refused = run("r1", "u2", toApprove);
		// u2 may not complete apply, so BPM_00014; u1 then completes it.
		assertEquals("BPM_00014", refused.getString("code"));

		assertTrue(run("r1", "u1", toApprove).getBoolean("success"));
		assertEquals("approve", state("r1"));
	}

	private JSONObject current(String ticket) throws Exception {
		// Whole first row of the state list, whose taskId revokeReceiveAndReturn and
		// preActionAndSubTasks need.
		return call("getBpmnState", "ticketId", ticket).getJSONArray("result").getJSONObject(0);
	}

	@Test
	public void revokeReceiveAndReturn() throws Exception {
		start("r2");
		// A hand-built return action of type 7 aimed at apply, the first task.
		JSONObject returnAtStart = new JSONObject();
		returnAtStart.put("type", 7);
		returnAtStart.put("taskId", current("r2").getString("taskId"));
		returnAtStart.put("processDefinitionId", procDefId);
		// No task lies before apply to return to, so BPM_00017.
		assertEquals("BPM_00017", run("r2", "u1", returnAtStart).getString("code"));

		// u1 moves r2 to approve; the revoke allowed at apply is then offered to u1 as type 8 and
		// brings r2 back.
		run("r2", "u1", action("r2", "u1", 2));
		assertTrue(run("r2", "u1", action("r2", "u1", 8)).getBoolean("success"));
		assertEquals("apply", state("r2"));

		run("r2", "u1", action("r2", "u1", 2));
		JSONArray beforeReceive = call("getProcess", "userId", "u2", "ticketId", "r2").getJSONArray("result");
		// Before receiving, the first action offered to u2 at approve is type 6.
		assertEquals(6, beforeReceive.getJSONObject(0).getInt("type"));
		assertTrue(run("r2", "u2", action("r2", "u2", 6)).getBoolean("success"));
		// After receiving, u2 is offered the flow f3 out of approve, and the return action of type
		// 7 sends r2 back to apply.
		assertEquals("f3", action("r2", "u2", 2).getString("id"));
		assertTrue(run("r2", "u2", action("r2", "u2", 7)).getBoolean("success"));
		assertEquals("apply", state("r2"));
	}

	@Test
	public void preActionAndSubTasks() throws Exception {
		start("r3");
		// Row for toApprove added after the start; getPreAction reads it at call time and, with
		// CANDIDATE_USERS set, names the candidate group of the target task.
		jdbc.update("INSERT INTO BPMN_SEQUENCE_EXTEND (ID, PROCESS_DEFINITION_ID, SEQUENCE_KEY, SEQUENCE_TYPE, CANDIDATE_USERS)"
				+ " VALUES ('se1', ?, 'toApprove', '2', TRUE)", procDefId);
		JSONObject preAction = call("getPreAction", "ticketId", "r3", "process", action("r3", "u1", 2).toString())
				.getJSONArray("result").getJSONObject(0);
		// g3 is approve's candidate group.
		assertEquals("g3", preAction.getString("candidateGroup"));

		String parentTaskId = current("r3").getString("taskId");
		// Sub task check for u1 under the current apply task, with isProxy 0.
		assertTrue(call("createSubTask", "parentTaskId", parentTaskId, "subTaskAssignee", "u1", "subTaskName", "check",
				"isProxy", "0").getBoolean("success"));
		// getSubTask groups sub tasks under the parent task's name, here Apply.
		JSONObject subTask = call("getSubTask", "userId", "u1", "ticketId", "r3").getJSONObject("result")
				.getJSONArray("Apply").getJSONObject(0);
		// isExecution reads true before exeSubTask and false after it.
		assertEquals("true", subTask.getString("isExecution"));
		assertTrue(call("exeSubTask", "taskId", subTask.getString("taskId")).getBoolean("success"));
		assertEquals("false", call("getSubTask", "userId", "u1", "ticketId", "r3").getJSONObject("result")
				.getJSONArray("Apply").getJSONObject(0).getString("isExecution"));
	}

	@Test
	public void variablesAndPrivileges() throws Exception {
		start("r4");
		// amount was sent as a string variable at start and comes back as 5.
		assertEquals("5", call("getProcessVariables", "ticketId", "r4").getJSONObject("result").getString("amount"));

		// A BPMN_VARIABLE row for this process definition is what getVariable lists.
		jdbc.update("INSERT INTO BPMN_VARIABLE (ID, PROCESS_DEFINITION_ID, TYPE, NAME) VALUES ('v1', ?, 'string', 'amount')", procDefId);
		assertEquals("amount", call("getVariable", "ticketId", "r4").getJSONArray("result").getJSONObject(0).getString("name"));

		// Runtime role name the privilege rows are stored under; getPrivilege reports it as
		// starter for u1, who started r4.
		String starter = JsonUtil.decodeString("tvdrqau");
		jdbc.update("INSERT INTO BPMN_TABLE (ID, NAME, DB_NAME) VALUES ('tb1', 'Orders', 'T_ORDER')");
		jdbc.update("INSERT INTO BPMN_FIELD (ID, TABLE_ID, NAME, DB_NAME) VALUES ('fd1', 'tb1', 'Amount', 'AMOUNT')");
		// Table privilege for that role at apply on tb1, which BPMN_TABLE names Orders and whose
		// field row names Amount.
		jdbc.update("INSERT INTO BPMN_TABLE_PRIVILEGE (ID, PRO_DEF_ID, TASK_DEF_KEY, RUN_TIME_BPMN_ROLE, TABLE_ID, TABLE_DB_NAME, CAN_NOT_ADD)"
				+ " VALUES ('tp1', ?, 'apply', ?, 'tb1', 'T_ORDER', 1)", procDefId, starter);
		jdbc.update("INSERT INTO BPMN_FIELD_PRIVILEGE (ID, PRO_DEF_ID, TASK_DEF_KEY, RUN_TIME_BPMN_ROLE, TABLE_ID, TABLE_DB_NAME,"
				+ " FIELD_ID, FIELD_DB_NAME, MUST_FILL_IN) VALUES ('fp1', ?, 'apply', ?, 'tb1', 'T_ORDER', 'fd1', 'AMOUNT', 1)",
				procDefId, starter);
		// u1 started r4, which waits at apply, so getPrivilege returns the starter tables with
		// their field rows.
		JSONObject privilege = call("getPrivilege", "userId", "u1", "ticketId", "r4").getJSONObject("result");
		assertTrue(privilege.getBoolean("starter"));
		JSONObject table = privilege.getJSONArray("starterList").getJSONObject(0);
		assertEquals("Orders", table.getString("tableName"));
		assertEquals(1, table.getInt("canNotAdd"));
		assertEquals("Amount", table.getJSONArray("bpmnFieldPrivilegeList").getJSONObject(0).getString("fieldName"));
		// u2 did not start r4, so starter is false.
		assertFalse(call("getPrivilege", "userId", "u2", "ticketId", "r4").getJSONObject("result").getBoolean("starter"));
	}

	@Test
	public void paths() throws Exception {
		start("r5");
		run("r5", "u1", action("r5", "u1", 2));
		// r5 left apply by toApprove, the first path entry.
		JSONArray path = call("getPath", "ticketId", "r5").getJSONArray("result");
		assertEquals("apply", path.getJSONObject(0).getString("taskKey"));
		assertEquals("toApprove", path.getJSONObject(0).getString("sequenceKey"));
		JSONArray before = call("getHisNode", "ticketId", "r5").getJSONArray("result");
		// Only apply lies before the current approve task.
		assertEquals(1, before.size());
		assertEquals("apply", before.getJSONObject(0).getString("taskKey"));
		// u1 completed the apply task.
		assertEquals("u1", bpmnService.queryBpmnHistoryPath(TYPE, "r5").getResult().get(0).getAssignee());
		// Two history entries, apply and the open approve task; the variant before the current
		// task drops approve.
		assertEquals(2, bpmnService.queryHistoryPath(TYPE, "r5").getResult().size());
		assertEquals(1, bpmnService.queryHistoryPathBeforeCurrentTask(TYPE, "r5").getResult().size());
	}

	@Test
	public void refusals() throws Exception {
		JSONObject notStarter = call("newProcess", "userId", "u2", "ticketId", "r6");
		// u2 is not in candidateStarterUsers, so the start is refused with BPM_0001.
		assertFalse(notStarter.getBoolean("success"));
		assertEquals("BPM_0001", notStarter.getString("code"));
	}

	@Test
	public void facade() throws Exception {
		// Creates r7 and returns the task it waits at.
		assertEquals("apply", bpmnService.createBpmnProcessWithNextTask("u1", TYPE, "r7", null).getResult().get(0).getStateKey());
		// Variables are a JSON list string here; null is accepted as well, as for r7.
		assertTrue(bpmnService.createBpmnProcess("u1", TYPE, "r8", "[{\"name\":\"amount\",\"value\":\"7\"}]").isSuccess());
		// The first action offered to u1 at apply, sent back as JSON text, leads to approve.
		String toApprove = JSONObject.fromObject(bpmnService.queryBpmnProcess("u1", TYPE, "r8", null).getResult().get(0)).toString();
		assertEquals("approve", bpmnService.runBpmnProcessWithNextTask("u1", TYPE, "r8", toApprove, null).getResult().get(0).getStateKey());
		assertTrue(bpmnService.runBpmnProcess("u1", TYPE, "r7", JSONObject.fromObject(
				bpmnService.queryBpmnProcess("u1", TYPE, "r7", null).getResult().get(0)).toString(), null).isSuccess());
		// Finds r8's instance by business key so state and variables can also be queried by
		// instance id.
		String instanceId = processEngine.getRuntimeService().createProcessInstanceQuery().processInstanceBusinessKey("r8")
				.singleResult().getId();
		// State can be asked by instance id or by type and ticket.
		assertEquals("approve", bpmnService.queryBpmnState(instanceId).getResult().get(0).getStateKey());
		assertEquals("approve", bpmnService.queryBpmnState(TYPE, "r7").getResult().get(0).getStateKey());
		// Variables likewise: amount 7 was given when r8 was created.
		assertEquals("7", bpmnService.queryProcessVariables(TYPE, "r8").getResult().get("amount"));
		assertEquals("7", bpmnService.queryProcessVariables(instanceId).getResult().get("amount"));
	}
}
