/*
 * Checks the task-list, batch-completion, pre-action and button handlers under /process and the
 * matching BpmnService methods against one shared two-step process. deployOnce deploys it a single
 * time into the static procDefId and adds extension rows that tie the button key batch5 to the
 * fillToCheck flow and give the fill task two custom buttons. Tests start instances as d1 through
 * bpmnService, move them from fill to check with batch, which posts to /batchCompleteTasks, and
 * then read waiting lists, history, generated SQL or per-ticket results. d1 is the candidate at
 * fill and d2 reaches check through group dg5. Each test uses its own ticket ids, which keeps its
 * checks apart from instances other tests leave in the shared deployment.
 */
package com.hq.bpmn.processinstance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.hq.bpmn.BpmnTestBase;
import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.processinstance.bean.BpmnBatchCompleteResult;
import com.hq.bpmn.processinstance.bean.BpmnTicket;
import com.hq.bpmn.unify.bean.BatchTicketVariable;
import com.hq.bpmn.unify.service.BpmnService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * J19-J24: the /process handlers and the matching bpmnService calls.
 */
public class InformationDeskTest extends BpmnTestBase {

	/**
	 * Category passed as bpmnType in every call; the deployment's targetNamespace is set to the
	 * same value.
	 */
	private static final String TYPE = "t5desk";

	/**
	 * Static so it outlives the new test object JUnit creates for each method; once set, it tells
	 * deployOnce that the process and rows already exist.
	 */
	private static String procDefId;

	@Autowired
	private BpmnService bpmnService;

	@Before
	public void deployOnce() {
		if (procDefId != null) {
			return;
		}
		// Variable tested by the two conditional flows out of fill; an instance leaves fill only
		// when it holds fillToCheck or fillToEnd.
		String transition = JsonUtil.decodeString("crpnQxhj|a\u007fcddHl");
		procDefId = deploy("desk.bpmn", "<definitions xmlns='http://www.omg.org/spec/BPMN/20100524/MODEL'"
				+ " xmlns:activiti='http://activiti.org/bpmn' targetNamespace='" + TYPE + "'>"
				+ "<process id='desk' name='desk' activiti:candidateStarterUsers='d1'>"
				+ "<startEvent id='start'/><sequenceFlow id='d0' sourceRef='start' targetRef='fill'/>"
				+ "<userTask id='fill' name='Fill' activiti:candidateUsers='d1'/>"
				+ "<sequenceFlow id='fillToCheck' sourceRef='fill' targetRef='check'>"
				+ "<conditionExpression>${" + transition + " == 'fillToCheck'}</conditionExpression></sequenceFlow>"
				+ "<sequenceFlow id='fillToEnd' sourceRef='fill' targetRef='end'>"
				+ "<conditionExpression>${" + transition + " == 'fillToEnd'}</conditionExpression></sequenceFlow>"
				+ "<userTask id='check' name='Check' activiti:candidateGroups='dg5'/>"
				+ "<sequenceFlow id='d3' sourceRef='check' targetRef='end'/>"
				+ "<endEvent id='end'/></process></definitions>");
		// d1 may start the process and is the candidate at fill; d2 reaches check through group
		// dg5.
		user("d1");
		user("d2", "dg5");
		// Marks fillToCheck as the flow behind the batch key batch5, asking for a comment and
		// naming panel5; batch, batchPreAction and buttons all rely on this row.
		jdbc.update("INSERT INTO BPMN_SEQUENCE_EXTEND (ID, PROCESS_DEFINITION_ID, SEQUENCE_KEY, NEED_COMMENT, OPEN_PANEL,"
				+ " BATH_COMPLETE_VARIABLE) VALUES ('i5se', ?, 'fillToCheck', TRUE, 'panel5', 'batch5')", procDefId);
		// Three buttons: batch5 is referenced by the flow row above, print5 and copy5 by the fill
		// task row below.
		jdbc.update("INSERT INTO BPMN_CUSTOM_BUTTON (ID, BUTTON_NAME, BUTTON_KEY, BUTTON_ORDER) VALUES"
				+ " ('i5b1', 'Batch', 'batch5', 1), ('i5b2', 'Print', 'print5', 2), ('i5b3', 'Copy', 'copy5', 3)");
		// The fill task's buttons are the two keys joined by the decoded separator, in the order
		// buttons expects.
		jdbc.update("INSERT INTO BPMN_TASK_EXTEND (ID, PROCESS_DEFINITION_ID, TASK_KEY, CUSTOM_BUTTON) VALUES ('i5te', ?, 'fill', ?)",
				procDefId, "print5" + JsonUtil.decodeString("-") + "copy5");
	}

	private JSONObject call(String path, String... params) throws Exception {
		// Every handler here is reached by POST under /process; an empty path posts to /process
		// itself, as batchPreAction does.
		MockHttpServletRequestBuilder request = post("/process" + path);
		// params alternate parameter name and value.
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		// The body is parsed as one JSON object whatever the status code.
		return JSONObject.fromObject(mvc.perform(request).andReturn().getResponse().getContentAsString());
	}

	private void start(String... tickets) throws Exception {
		for (String ticket : tickets) {
			// Each ticket becomes the business key of a new instance started by d1 with no
			// variables, which then waits at fill.
			assertTrue(bpmnService.createBpmnProcess("d1", TYPE, ticket, null).isSuccess());
		}
	}

	/** Ticket ids of BpmnTicket beans, JSON rows or DAO rows. */
	private static Set<String> tickets(List<?> rows) {
		Set<String> tickets = new HashSet<String>();
		for (Object row : rows) {
			// JSONObject rows are Maps, so JSON rows and JDBC rows share the map branch; either
			// kind must hold the ticket id as a String under ticketId.
			tickets.add(row instanceof BpmnTicket ? ((BpmnTicket) row).getTicketId() : (String) ((Map<?, ?>) row).get("ticketId"));
		}
		return tickets;
	}

	private JSONObject batch(String... params) throws Exception {
		// Four leading slots for the type and transition pairs, then the caller's pairs: three
		// pairs given make ten entries.
		String[] all = new String[params.length + 4];
		System.arraycopy(new String[] { "bpmnType", TYPE, "bpmnBatchTransition", "batch5" }, 0, all, 0, 4);
		System.arraycopy(params, 0, all, 4, params.length);
		return call("/batchCompleteTasks", all);
	}

	private String stateKey(String ticket) {
		// Takes the first state row; instances in these tests have one open task.
		return bpmnService.queryBpmnState(TYPE, ticket).getResult().get(0).getStateKey();
	}

	@Test
	public void waitingTasks() throws Exception {
		start("w1", "w2");
		JSONObject all = call("/findWaitingTasksByUser", "userId", "d1");
		assertTrue(tickets(all.getJSONArray("result")).containsAll(Arrays.asList("w1", "w2")));
		JSONObject row = call("/findWaitingTasksByUserAndCategory", "userId", "d1", "bpmnType", TYPE).getJSONArray("result")
				.getJSONObject(0);
		assertEquals("fill", row.getString("stateKey"));
		assertEquals("Fill", row.getString("state"));
		assertEquals(TYPE, row.getString("bpmnType"));
		// d2 is not a candidate at fill, so w1 is missing from its list until it reaches check.
		assertFalse(tickets(call("/findWaitingTasksByUser", "userId", "d2").getJSONArray("result")).contains("w1"));

		// Moves w1 from fill to check through the batch5 flow.
		batch("userId", "d1", "ticketIds", "w1");
		// At check w1 belongs to group dg5, so the native query for d2 now returns it.
		assertTrue(tickets(bpmnService.queryNativeWaitingTasksByUser("d2").getResult()).contains("w1"));
		// The extra where clause narrows d1's waiting list to w2 alone.
		Set<String> whereW2 = tickets(bpmnService.queryNativeWaitingTasksByUserCategoryAndWhereSql("d1", TYPE, "ticketId = 'w2'").getResult());
		assertEquals(Collections.singleton("w2"), whereW2);
		// w1 has left fill, so of the two only w2 stays in d1's category list.
		Set<String> byCategory = tickets(bpmnService.queryNativeWaitingTasksByUserAndCategory("d1", TYPE).getResult());
		assertTrue(byCategory.contains("w2"));
		assertFalse(byCategory.contains("w1"));
	}

	@Test
	public void completedTasks() throws Exception {
		start("h1", "h2");
		// Ticket ids are sent as one comma-separated parameter.
		batch("userId", "d1", "ticketIds", "h1,h2");
		JSONArray done = call("/completedTask", "userId", "d1", "bpmnType", TYPE).getJSONArray("result");
		assertTrue(tickets(done).containsAll(Arrays.asList("h1", "h2")));
		// Row 0 may be any ticket, but every task d1 completes in this class is fill.
		assertEquals("fill", done.getJSONObject(0).getString("stateKey"));
		assertTrue(tickets(bpmnService.queryHisTasksByUser("d1").getResult()).contains("h1"));
		assertTrue(tickets(bpmnService.queryHisTasksByUserAndCategory("d1", TYPE).getResult()).contains("h2"));
		assertEquals(Collections.singleton("h2"),
				tickets(bpmnService.queryHisTasksByUserAndCategoryAndWhereSql("d1", TYPE, "ticketId = 'h2'").getResult()));
		// d2 completes no task in this class, so its history is empty.
		assertTrue(bpmnService.queryHisTasksByUser("d2").getResult().isEmpty());
	}

	@Test
	public void sqlTexts() throws Exception {
		start("s1");
		batch("userId", "d1", "ticketIds", "s1");
		start("s2");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", "d1");
		params.put("bpmnType", TYPE);
		// The service returns SQL text with named parameters; binding userId and bpmnType here
		// lets the test run it.
		NamedParameterJdbcTemplate named = new NamedParameterJdbcTemplate(jdbc);
		String waiting = call("/getSqlOfWaitingTask", "userId", "d1", "bpmnType", TYPE).getString("result");
		// The user and type must not appear in the text itself; they arrive only through the named
		// parameters.
		assertFalse(waiting, waiting.contains("d1") || waiting.contains(TYPE));
		// s2 still waits at fill for d1.
		assertTrue(tickets(named.queryForList(waiting, params)).contains("s2"));
		assertTrue(tickets(named.queryForList(bpmnService.queryNativeWaitingTasksByUserCategorySql("d1", TYPE).getResult(), params))
				.contains("s2"));
		assertTrue(tickets(named.queryForList(bpmnService.queryHisTasksByUserSql("d1").getResult(), params)).contains("s1"));
		// History of d1 in this category: s1 was completed by batch, s2 never was.
		List<Map<String, Object>> his = named.queryForList(bpmnService.queryNativehisTasksByUserCategorySql("d1", TYPE).getResult(), params);
		assertTrue(tickets(his).contains("s1"));
		assertFalse(tickets(his).contains("s2"));
	}

	@Test
	public void batchCompleteByTicketList() throws Exception {
		start("b1", "b2");
		// Name of the variable the handler records as the process comment; its value agreed is
		// read back below.
		String comment = JsonUtil.decodeString("crpnHklknh\u007f");
		// b9 was never started, so b1 and b2 are completed and b9 comes back as a failed item.
		JSONObject done = batch("userId", "d1", "ticketIds", "b1,b2,b9",
				"variable", "[{\"name\":\"" + comment + "\",\"value\":\"agreed\"}]");
		// success is true for the whole batch even though one ticket fails.
		assertTrue(done.getBoolean("success"));
		Map<String, JSONObject> byTicket = new HashMap<String, JSONObject>();
		for (Object item : done.getJSONArray("result")) {
			byTicket.put(((JSONObject) item).getString("ticketId"), (JSONObject) item);
		}
		assertTrue(byTicket.get("b1").getBoolean("success"));
		assertTrue(byTicket.get("b2").getBoolean("success"));
		assertFalse(byTicket.get("b9").getBoolean("success"));
		// The same code setProcess in ProcessRuntimeTest returns when a user may not act on a
		// task.
		assertEquals("BPM_00014", byTicket.get("b9").getString("code"));
		assertEquals("check", stateKey("b1"));
		assertEquals("check", stateKey("b2"));
		String instanceId = processEngine.getRuntimeService().createProcessInstanceQuery().processInstanceBusinessKey("b1")
				.singleResult().getId();
		// Reads the first comment of b1's instance, found by its business key.
		assertEquals("agreed", processEngine.getTaskService().getProcessInstanceComments(instanceId).get(0).getFullMessage());
	}

	@Test
	public void batchCompleteByTicketVariables() throws Exception {
		start("v1", "v2", "v3", "v4", "v5");
		// Each group pairs ticket ids with the variables set on them: v1 gets amount 1, v2 gets
		// amount 2.
		JSONObject done = batch("userId", "d1", "bpmnTaskVariable", "[{\"tickets\":[\"v1\"],\"ticketVariables\":"
				+ "[{\"name\":\"amount\",\"value\":\"1\"}]},{\"tickets\":[\"v2\"],\"ticketVariables\":[{\"name\":\"amount\",\"value\":\"2\"}]}]");
		assertTrue(done.getBoolean("success"));
		// One result per ticket, each naming the task the ticket moved to.
		assertEquals(2, done.getJSONArray("result").size());
		assertEquals("check", done.getJSONArray("result").getJSONObject(0).getString("taskKey"));
		// The value was given as a JSON string and is stored as the string 2.
		assertEquals("2", bpmnService.queryProcessVariables(TYPE, "v2").getResult().get("amount"));

		// This facade form takes one ticket id string and null variables; its result list still
		// holds an item per ticket.
		assertTrue(bpmnService.batchCompleteBpmnTask("d1", TYPE, "v3", "batch5", null).getResult().get(0).isSuccess());
		assertEquals("check", stateKey("v3"));
		// The WithNextTask form also reports the task the ticket moved to.
		assertEquals("check", bpmnService.batchCompleteBpmnTaskWithNextTask("d1", TYPE, "v4", "batch5", null).getResult().get(0).getTaskKey());
		BatchTicketVariable v5 = new BatchTicketVariable();
		// A ticket entry with no variables of its own.
		v5.setTickets("v5");
		List<BpmnBatchCompleteResult> results = bpmnService.batchCompleteBpmnTaskWithNextTask("d1", TYPE,
				Collections.singletonList(v5), "batch5").getResult();
		assertEquals("check", results.get(0).getTaskKey());
	}

	@Test
	public void batchCompleteRefusals() throws Exception {
		// Each call leaves out one input; without userId the code is BPM_0004.
		assertEquals("BPM_0004", batch("ticketIds", "x1").getString("code"));
		// Without bpmnType the code is BPM_0005.
		assertEquals("BPM_0005", call("/batchCompleteTasks", "userId", "d1", "bpmnBatchTransition", "batch5", "ticketIds", "x1")
				.getString("code"));
		// With no ticketIds and an empty bpmnTaskVariable list the code is BPM_0007.
		assertEquals("BPM_0007", batch("userId", "d1", "bpmnTaskVariable", "[]").getString("code"));
		// Without bpmnBatchTransition the code is BPM_0006.
		assertEquals("BPM_0006", call("/batchCompleteTasks", "userId", "d1", "bpmnType", TYPE, "ticketIds", "x1").getString("code"));
		// A transition key named by no flow row gives BPM_0008; x1 was never started either.
		JSONObject noSequence = call("/batchCompleteTasks", "userId", "d1", "bpmnType", TYPE, "bpmnBatchTransition", "none5",
				"ticketIds", "x1");
		assertFalse(noSequence.getBoolean("success"));
		assertEquals("BPM_0008", noSequence.getString("code"));
	}

	@Test
	public void batchPreAction() throws Exception {
		// Reads the pre-action from the batch5 flow row: a comment is needed and panel5 is named.
		JSONObject preAction = call("", "bpmnType", TYPE, "bpmnBatchTransition", "batch5").getJSONObject("result");
		assertTrue(preAction.getBoolean("needComment"));
		assertEquals("panel5", preAction.getString("openPanel"));
		// An unknown transition key still succeeds but asks for no comment.
		assertFalse(bpmnService.queryBatchBpmnPreAction(TYPE, "none5").getResult().isNeedComment());
		// A type with no deployed process makes the call fail.
		assertFalse(bpmnService.queryBatchBpmnPreAction("t5none", "batch5").isSuccess());
	}

	@Test
	public void buttons() throws Exception {
		// Only batch5 is tied to a flow, so d1 gets one batch button.
		JSONArray batchButtons = call("/getBatchSequence", "userId", "d1", "bpmnType", TYPE).getJSONArray("result");
		assertEquals(1, batchButtons.size());
		assertEquals("Batch", batchButtons.getJSONObject(0).getString("buttonName"));
		// d3 is never created in this class and gets no batch sequence.
		assertTrue(bpmnService.queryBathCompleteSequence("d3", TYPE).getResult().isEmpty());
		// Without a user the type's batch button key is still found.
		assertEquals("batch5", bpmnService.queryBathCompleteSequence(TYPE).getResult().get(0).getButtonKey());
		List<String> taskButtons = new ArrayList<String>();
		// The result beans are turned into JSON to read each buttonKey.
		for (Object button : JSONArray.fromObject(bpmnService.queryCustomButtonTask("d1", TYPE).getResult())) {
			taskButtons.add(((JSONObject) button).getString("buttonKey"));
		}
		// print5 comes before copy5 both in the fill task's list and by BUTTON_ORDER.
		assertEquals(Arrays.asList("print5", "copy5"), taskButtons);
		// d2 is never a candidate at fill, the only task with a button row.
		assertTrue(bpmnService.queryCustomButtonTask("d2", TYPE).getResult().isEmpty());
	}
}
