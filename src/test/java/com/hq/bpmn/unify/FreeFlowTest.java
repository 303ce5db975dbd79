/*
 * Exercises the free-flow endpoints under /processinstance through MockMvc, along with the
 * matching BpmnService methods, against the process engine that BpmnTestBase provides. A @Before
 * hook deploys three small definitions and seeds users and task-extension rows, guarded by a
 * static flag. Helpers post form parameters, read the current state key, and check whether a
 * business key still has a running instance. Each test works on its own ticket ids, because
 * deployments, users and instances persist between test methods.
 */
package com.hq.bpmn.unify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.hq.bpmn.BpmnTestBase;
import com.hq.bpmn.unify.service.BpmnService;

import java.util.HashSet;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.activiti.engine.task.IdentityLink;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * J11-J18: the free-flow handlers of /processinstance and the matching bpmnService calls.
 */
public class FreeFlowTest extends BpmnTestBase {

	/**
	 * Serves as both the process id and the target namespace of the main definition, and call
	 * sends it as bpmnType on every request.
	 */
	private static final String TYPE = "t4free";

	/**
	 * Its apply task has no default flow, which makes one-step completion fail with BPM_00022.
	 */
	private static final String NO_DEFAULT = "t4nodefault";

	/**
	 * Apply has two flows to end: the default pa and pb, whose condition is always false.
	 */
	private static final String PICK = "t4pick";

	/**
	 * Static because JUnit builds a new instance for each test method, so an instance field would
	 * redeploy and reinsert the fixed ids te41 and te42 before every test.
	 */
	private static boolean deployed;

	@Autowired
	private BpmnService bpmnService;

	@Before
	public void deployOnce() {
		if (deployed) {
			return;
		}
		// Set before deploying, so a failure partway through is not retried by later tests.
		deployed = true;
		// Only this id is kept because the extension rows below refer to this definition.
		String procDefId = deploy("free4.bpmn", definitions(TYPE, "<userTask id='apply' name='Apply' activiti:candidateUsers='u41' default='f1'/>"
				+ "<sequenceFlow id='f1' sourceRef='apply' targetRef='approve'/>"
				+ "<userTask id='approve' name='Approve' activiti:candidateGroups='g4' default='f2'/>"
				+ "<sequenceFlow id='f2' sourceRef='approve' targetRef='end'/>"));
		deploy("nodefault4.bpmn", definitions(NO_DEFAULT, "<userTask id='apply' name='Apply' activiti:candidateUsers='u41'/>"
				+ "<sequenceFlow id='f1' sourceRef='apply' targetRef='end'/>"));
		deploy("pick4.bpmn", definitions(PICK, "<userTask id='apply' name='Apply' activiti:candidateUsers='u41' default='pa'/>"
				+ "<sequenceFlow id='pa' sourceRef='apply' targetRef='end'/><sequenceFlow id='pb' sourceRef='apply' targetRef='end'>"
				+ "<conditionExpression>${false}</conditionExpression></sequenceFlow>"));
		user("u41");
		user("u42", "g4");
		// Marks apply on the free definition as revocable, which batchRevoke relies on to pull
		// tickets back from approve.
		jdbc.update("INSERT INTO BPMN_TASK_EXTEND (ID, PROCESS_DEFINITION_ID, TASK_KEY, TO_BE_REVOKED) VALUES ('te41', ?, 'apply', TRUE)", procDefId);
		// Marks approve as returnable; batchReturn sends tickets from approve back to apply.
		jdbc.update("INSERT INTO BPMN_TASK_EXTEND (ID, PROCESS_DEFINITION_ID, TASK_KEY, TO_BE_RETURNED) VALUES ('te42', ?, 'approve', TRUE)", procDefId);
	}

	/**
	 * Wraps the task fragment between a start event leading to apply and an end event with id end,
	 * so fragments must route to end; only u41 may start these processes.
	 */
	private static String definitions(String type, String tasks) {
		return "<definitions xmlns='http://www.omg.org/spec/BPMN/20100524/MODEL' xmlns:activiti='http://activiti.org/bpmn'"
				+ " targetNamespace='" + type + "'><process id='" + type + "' activiti:candidateStarterUsers='u41'>"
				+ "<startEvent id='start'/><sequenceFlow id='f0' sourceRef='start' targetRef='apply'/>" + tasks
				+ "<endEvent id='end'/></process></definitions>";
	}

	/**
	 * Params are name/value pairs, so call("getNodes", "ticketId", "f4-1") posts
	 * bpmnType=t4free&ticketId=f4-1; an odd count fails at params[i + 1].
	 */
	private JSONObject call(String path, String... params) throws Exception {
		MockHttpServletRequestBuilder request = post("/processinstance/" + path).param("bpmnType", TYPE);
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return JSONObject.fromObject(mvc.perform(request).andReturn().getResponse().getContentAsString());
	}

	/** Starts the ticket and, if asked, has u41 complete the first task, so that it waits at approve. */
	private void start(String ticket, boolean toApprove) throws Exception {
		call("newProcess", "userId", "u41", "ticketId", ticket);
		if (toApprove) {
			// The first action offered to u41 is serialized back to JSON and replayed as the
			// action string, which completes apply.
			String action = JSONObject.fromObject(bpmnService.queryBpmnProcess("u41", TYPE, ticket, null).getResult().get(0)).toString();
			assertTrue(bpmnService.runBpmnProcess("u41", TYPE, ticket, action, null).isSuccess());
		}
	}

	private String state(String ticket) throws Exception {
		// Reads only the first result entry, which assumes the ticket has a single active task.
		return call("getBpmnState", "ticketId", ticket).getJSONArray("result").getJSONObject(0).getString("stateKey");
	}

	private boolean running(String ticket) {
		// Uses count rather than singleResult, so an ended or deleted ticket yields false instead
		// of null.
		return processEngine.getRuntimeService().createProcessInstanceQuery().processInstanceBusinessKey(ticket).count() > 0;
	}

	@Test
	public void retractAndNodes() throws Exception {
		start("f4-1", true);
		// The ticket waits at approve, so the nodes are apply followed by approve.
		JSONArray nodes = call("getNodes", "ticketId", "f4-1").getJSONArray("result");
		assertEquals(2, nodes.size());
		assertEquals("apply", nodes.getJSONObject(0).getString("taskKey"));
		assertEquals("Approve", nodes.getJSONObject(1).getString("taskName"));
		assertEquals(2, bpmnService.queryBpmnTaskNodes(TYPE, "f4-1").getResult().size());

		assertTrue(call("retractBpmn", "ticketId", "f4-1", "destinationKey", "apply").getBoolean("success"));
		assertEquals("apply", state("f4-1"));
		// Null variables are accepted; this moves the ticket forward again to approve.
		bpmnService.changeBpmnToDesinationTask(TYPE, "f4-1", "approve", null);
		assertEquals("approve", state("f4-1"));
		// An unknown ticket is reported as error code BPM_00011 rather than thrown.
		assertEquals("BPM_00011", call("retractBpmn", "ticketId", "f4-none", "destinationKey", "apply").getString("code"));
	}

	@Test
	public void stopAndDelete() throws Exception {
		start("f4-2", false);
		start("f4-3", false);
		assertTrue(call("stopBpmnProcess", "ticketId", "f4-2").getBoolean("success"));
		assertFalse(running("f4-2"));
		// The stop handler ends the instance with delete reason stop, which stays visible in
		// history.
		assertEquals("stop", processEngine.getHistoryService().createHistoricProcessInstanceQuery()
				.processInstanceBusinessKey("f4-2").singleResult().getDeleteReason());
		// A second stop finds no running instance and answers BPM_00012.
		assertEquals("BPM_00012", call("stopBpmnProcess", "ticketId", "f4-2").getString("code"));
		// Variables are passed as a JSON array of name/value objects.
		assertTrue(bpmnService.stopBpmnProcess(TYPE, "f4-3", "[{\"name\":\"reason\",\"value\":\"cancel\"}]").isSuccess());
		assertFalse(running("f4-3"));

		start("f4-4", false);
		assertTrue(call("deleteBpmnProcess", "ticketId", "f4-4").getBoolean("success"));
		// Deletion also removes the history record, unlike stop.
		assertEquals(0, processEngine.getHistoryService().createHistoricProcessInstanceQuery().processInstanceBusinessKey("f4-4").count());
		// f4-2 was stopped, so it has history but no running instance, and delete answers
		// BPM_00013.
		assertEquals("BPM_00013", call("deleteBpmnProcess", "ticketId", "f4-2").getString("code"));
	}

	@Test
	public void retractSetsTheGivenVariables() throws Exception {
		start("f19-1", false);
		bpmnService.changeBpmnToDesinationTask(TYPE, "f19-1", "approve", "[{\"name\":\"reason\",\"value\":\"back\"}]");
		JSONObject variables = call("getProcessVariables", "ticketId", "f19-1").getJSONObject("result");
		assertEquals("back", variables.getString("reason"));
		// Guards against the value being stored as a variable name.
		assertFalse(variables.containsKey("back"));
	}

	@Test
	public void stopSetsTheGivenVariables() throws Exception {
		start("f19-2", false);
		// The id is read before stopping, because afterwards the runtime query finds nothing and
		// history must be searched by id.
		String proInstId = processEngine.getRuntimeService().createProcessInstanceQuery().processInstanceBusinessKey("f19-2").singleResult().getId();
		bpmnService.stopBpmnProcess(TYPE, "f19-2", "[{\"name\":\"reason\",\"value\":\"cancel\"}]");
		assertEquals("cancel", processEngine.getHistoryService().createHistoricVariableInstanceQuery().processInstanceId(proInstId)
				.variableName("reason").singleResult().getValue());
	}

	@Test
	public void batchRevoke() throws Exception {
		start("f4-5", true);
		start("f4-6", true);
		JSONObject revoked = call("batchRevokeBpmnTask", "userId", "u41", "ticketIds", "f4-5,f4-6,f4-none");
		JSONArray results = revoked.getJSONArray("result");
		// One result per ticket id in the given order, so the missing f4-none lands at index 2
		// with BPM_00015.
		assertEquals(3, results.size());
		assertEquals("apply", results.getJSONObject(0).getString("taskKey"));
		assertEquals("BPM_00015", results.getJSONObject(2).getString("code"));
		assertEquals("apply", state("f4-5"));
		assertEquals("apply", state("f4-6"));
		// The request parameter ticketIds must not leak into the process variables.
		assertFalse(call("getProcessVariables", "ticketId", "f4-5").getJSONObject("result").containsKey("ticketIds"));
		// An empty userId fails the whole call with a top-level code instead of per-ticket
		// results.
		assertEquals("BPM_0004", call("batchRevokeBpmnTask", "userId", "", "ticketIds", "f4-5").getString("code"));
	}

	@Test
	public void batchReturn() throws Exception {
		start("f4-7", true);
		start("f4-8", true);
		JSONObject notCandidate = call("batchReturnBpmnTask", "userId", "u41", "ticketIds", "f4-7");
		// u41 is not a candidate for approve, so the refusal appears per ticket inside result.
		assertEquals("BPM_00016", notCandidate.getJSONArray("result").getJSONObject(0).getString("code"));
		JSONArray results = call("batchReturnBpmnTask", "userId", "u42", "ticketIds", "f4-7,f4-8").getJSONArray("result");
		assertTrue(results.getJSONObject(1).getBoolean("success"));
		assertEquals("apply", state("f4-7"));
		assertEquals("apply", state("f4-8"));
		// An empty ticket list is rejected at the top level with BPM_0007.
		assertEquals("BPM_0007", call("batchReturnBpmnTask", "userId", "u42", "ticketIds", "").getString("code"));
	}

	@Test
	public void oneStepComplete() throws Exception {
		// No start comes first: the call both creates f4-9 and runs it along default flows to the
		// end.
		JSONObject done = call("oneStepCompleteBpmnProcess", "userId", "u41", "ticketId", "f4-9");
		assertTrue(done.toString(), done.getBoolean("success"));
		assertEquals("approve", done.getJSONArray("result").getJSONObject(0).getString("taskKey"));
		assertFalse(running("f4-9"));

		start("f4-10", false);
		assertTrue(bpmnService.oneStepCompleteBpmnProcess("u41", TYPE, "f4-10", null).isSuccess());
		assertFalse(running("f4-10"));

		// Built by hand because call always adds bpmnType=TYPE, which would send a second bpmnType
		// value.
		JSONObject noDefault = JSONObject.fromObject(mvc.perform(post("/processinstance/oneStepCompleteBpmnProcess")
				.param("userId", "u41").param("bpmnType", NO_DEFAULT).param("ticketId", "f4-11"))
				.andReturn().getResponse().getContentAsString());
		assertEquals("BPM_00022", noDefault.getString("code"));
		// nothing to run: a type without definition, a user with no action
		assertFalse(JSONObject.fromObject(mvc.perform(post("/processinstance/oneStepCompleteBpmnProcess").param("userId", "u41")
				.param("bpmnType", "f4none").param("ticketId", "f4-16")).andReturn().getResponse().getContentAsString()).getBoolean("success"));
		// For a user with no action, the service returns null rather than a failed result.
		assertNull(bpmnService.oneStepCompleteBpmnProcess("u4stranger", TYPE, "f4-16", null));

		// a ticket where the user is offered return and a transition: one run, its result the answer
		start("f4-13", true);
		assertTrue(call("oneStepCompleteBpmnProcess", "userId", "u42", "ticketId", "f4-13").getBoolean("success"));
		assertFalse(running("f4-13"));
		// only the completed ticket follows the default flow; another one still gets both flows
		bpmnService.createBpmnProcess("u41", PICK, "f4-14", null);
		bpmnService.oneStepCompleteBpmnProcess("u41", PICK, "f4-15", null);
		// f4-14 still waits at apply and is offered both pa and pb, so completing f4-15 did not
		// narrow its choices.
		assertEquals(2, bpmnService.queryBpmnProcess("u41", PICK, "f4-14", null).getResult().size());
	}

	@Test
	public void modifyWaitingTransactor() throws Exception {
		start("f4-12", true);
		// The ticket waits at exactly one task, approve, so singleResult is safe here.
		String taskId = processEngine.getTaskService().createTaskQuery().processInstanceBusinessKey("f4-12").singleResult().getId();
		assertTrue(bpmnService.modifyTaskWaitingTransactor("g5", taskId, "u43", true).isSuccess());
		Set<String> candidates = new HashSet<String>();
		for (IdentityLink link : processEngine.getTaskService().getIdentityLinksForTask(taskId)) {
			// Group links carry a group id and user links a user id, so this collects every
			// candidate as one string.
			candidates.add(link.getGroupId() != null ? link.getGroupId() : link.getUserId());
		}
		assertEquals(new HashSet<String>(java.util.Arrays.asList("g5", "u43")), candidates);
		// g4 is gone, so the replacement removed the old group rather than adding to it.
		assertNull(processEngine.getTaskService().createTaskQuery().taskId(taskId).taskCandidateGroup("g4").singleResult());
		// a refused replacement keeps the old candidates
		assertFalse(bpmnService.modifyTaskWaitingTransactor("", taskId, "", true).isSuccess());
		// Two links remain: g5 and u43 from the earlier replacement.
		assertEquals(2, processEngine.getTaskService().getIdentityLinksForTask(taskId).size());
	}
}
