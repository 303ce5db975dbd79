/*
 * Deploys small BPMN processes built from XML strings and drives them through the engine to check
 * the countersign task listeners, the set-variables execution listener and the candidate-user
 * expression bean. process wraps a body in a definitions document whose start event flows to
 * element t. countersign fills that body with a multi-instance user task whose complete listener
 * writes the OUTCOME variable, and the exclusive gateway after it tests that variable to send the
 * instance to the wait task passed or failed. run and vote start an instance, complete each
 * voter's task with a DECISION variable and read where the instance then waits. A test may reuse
 * one process key for several runs, since each run starts a fresh instance.
 */
package com.hq.bpmn.processinstance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hq.bpmn.BpmnTestBase;
import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.exception.BpmnException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.task.IdentityLink;
import org.activiti.engine.task.Task;
import org.junit.Test;

/**
 * J36-J39: the listeners and expression beans that BPMN files call, run by the program's engine.
 */
public class EngineHooksTest extends BpmnTestBase {

	/**
	 * Name of the variable each vote is stored under when vote completes a task; the listener
	 * under test must find the decision under this name for the outcome to follow the votes.
	 */
	private static final String DECISION = JsonUtil.decodeString("b");
	/**
	 * Element variable of the multi-instance loop; the task's assignee expression reads it, so
	 * each loop instance is assigned to one user of the collection.
	 */
	private static final String ELEMENT = JsonUtil.decodeString("qeqqllHu|anocaake");
	/**
	 * Variable that both gateway conditions test and that the ratio tests read from the process
	 * instance; only the values 'yes' and 'no', given as positiveTransition and
	 * negativeTransition, lead out of the gateway.
	 */
	private static final String OUTCOME = JsonUtil.decodeString("crpnQxhj|a\u007fcddHl");
	/**
	 * Separator that joins user ids for setCollection and weight entries; the approvers variable
	 * in countersignTakesUsersFromVariableAndGroups uses it too.
	 */
	private static final String SEP = JsonUtil.decodeString("-");
	/**
	 * Listener class for the all-agree and weighted countersigns; RATIO names the listener used by
	 * the ratio-based tests.
	 */
	private static final String SIGN = "com.hq.bpmn.processinstance.service.impl.CountersignServiceImpl";
	private static final String RATIO = "com.hq.bpmn.processinstance.eventlistener.CountersignExcutionListener";

	private String process(String key, String body) {
		// The body must define the element t, because the fixed flow f0 targets it; key becomes
		// the process id passed to startProcessInstanceByKey.
		return "<definitions xmlns='http://www.omg.org/spec/BPMN/20100524/MODEL' xmlns:activiti='http://activiti.org/bpmn'"
				+ " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'"
				+ " targetNamespace='i8'><process id='" + key + "' isExecutable='true'><startEvent id='start'/>"
				+ "<sequenceFlow id='f0' sourceRef='start' targetRef='t'/>" + body + "</process></definitions>";
	}

	/** Task t runs once for each user of the collection; the gateway after it follows its listener's outcome. */
	private String countersign(String key, String collection, String listener, String fields) {
		// The collection attribute is in double quotes because users() builds expressions that
		// hold single quotes; the extra fields are placed inside the same listener element as the
		// two transition fields.
		deploy(key + ".bpmn", process(key, "<userTask id='t' activiti:assignee='${" + ELEMENT + "}'><extensionElements>"
				+ "<activiti:taskListener event='complete' class='" + listener + "'>"
				+ "<activiti:field name='positiveTransition' stringValue='yes'/><activiti:field name='negativeTransition' stringValue='no'/>"
				+ fields + "</activiti:taskListener></extensionElements><multiInstanceLoopCharacteristics isSequential='false'"
				+ " activiti:collection=\"" + collection + "\" activiti:elementVariable='" + ELEMENT + "'/></userTask>"
				+ "<sequenceFlow id='f1' sourceRef='t' targetRef='gw'/><exclusiveGateway id='gw'/>"
				+ "<sequenceFlow id='yes' sourceRef='gw' targetRef='passed'><conditionExpression xsi:type='tFormalExpression'>${" + OUTCOME + " == 'yes'}</conditionExpression></sequenceFlow>"
				+ "<sequenceFlow id='no' sourceRef='gw' targetRef='failed'><conditionExpression xsi:type='tFormalExpression'>${" + OUTCOME + " == 'no'}</conditionExpression></sequenceFlow>"
				+ "<userTask id='passed'/><userTask id='failed'/>"));
		return key;
	}

	private static String field(String name, String value) {
		// CDATA keeps characters such as quotes, braces and ampersands in the value from being
		// parsed as XML, so JSON can be passed as a field.
		return "<activiti:field name='" + name + "'><activiti:string><![CDATA[" + value + "]]></activiti:string></activiti:field>";
	}

	private static String users(String... ids) {
		// Passes the ids joined by SEP with an empty group argument, so the collection holds only
		// the listed users; the expression is evaluated when the multi-instance task is entered.
		return "${countersignService.setCollection(execution, '" + String.join(SEP, ids) + "', '')}";
	}

	/** Starts the process, lets each user vote in turn and returns where the process then waits. */
	private String run(String key, String... votes) {
		RuntimeService runtimeService = processEngine.getRuntimeService();
		// Each call starts a new instance, which is why one deployed key can be run several times
		// in a test.
		String pid = runtimeService.startProcessInstanceByKey(key).getId();
		// votes come in pairs of user id and decision, read two at a time; an odd count would read
		// past the end of the array.
		for (int i = 0; i < votes.length; i += 2) {
			vote(pid, votes[i], votes[i + 1]);
		}
		// singleResult needs exactly one open task; after the last vote the instance waits in
		// passed or failed, so that task's key is returned.
		return processEngine.getTaskService().createTaskQuery().processInstanceId(pid).singleResult().getTaskDefinitionKey();
	}

	private void vote(String pid, String user, String decision) {
		TaskService taskService = processEngine.getTaskService();
		// Finds the loop instance assigned to this user; singleResult expects one such task, so
		// each user may appear only once in the collection.
		Task task = taskService.createTaskQuery().processInstanceId(pid).taskAssignee(user).singleResult();
		// The decision is handed in as a completion variable so the complete listener can count
		// it.
		taskService.complete(task.getId(), Collections.<String, Object>singletonMap(DECISION, decision));
	}

	@Test
	public void countersignPassesOnlyWhenEveryoneAgrees() {
		String key = countersign("i8sign", users("i8a", "i8b"), SIGN, "");
		// Two agreements reach passed; a single no among the two voters is enough to send the
		// second instance to failed.
		assertEquals("passed", run(key, "i8a", "yes", "i8b", "yes"));
		assertEquals("failed", run(key, "i8a", "yes", "i8b", "no"));
	}

	@Test
	public void countersignTakesUsersFromVariableAndGroups() {
		// i8c and i8d belong to group i8grp; i8c is also listed in the approvers variable below.
		user("i8c", "i8grp");
		user("i8d", "i8grp");
		// Wraps the variable name approvers in the decoded markers; the count of three tasks below
		// shows setCollection took users from that variable.
		String users = JsonUtil.decodeString("%{") + "approvers" + JsonUtil.decodeString("~");
		String key = countersign("i8signVar", "${countersignService.setCollection(execution, '" + users + "', 'i8grp')}", SIGN, "");
		Map<String, Object> vars = new HashMap<String, Object>();
		vars.put("approvers", "i8c" + SEP + "i8e");
		String pid = processEngine.getRuntimeService().startProcessInstanceByKey(key, vars).getId();
		// approvers gives i8c and i8e, group i8grp gives i8c and i8d; three tasks means i8c was
		// counted once, leaving i8c, i8d and i8e.
		assertEquals(3, processEngine.getTaskService().createTaskQuery().processInstanceId(pid).count());

		// An empty approvers value together with an empty group argument leaves no participants at
		// all.
		vars.put("approvers", "");
		try {
			// Deploys a second key and starts it in the same statement; this start has to fail.
			processEngine.getRuntimeService().startProcessInstanceByKey(countersign("i8signNone",
					"${countersignService.setCollection(execution, '" + users + "', '')}", SIGN, ""), vars);
		} catch (RuntimeException e) {
			Throwable cause = e;
			// The engine wraps exceptions raised inside expressions, so the cause chain is walked
			// until a BpmnException is met or the chain ends in null.
			while (cause != null && !(cause instanceof BpmnException)) {
				cause = cause.getCause();
			}
			// Fails with the outer exception's text when no BpmnException was found; the return
			// skips the AssertionError below.
			assertTrue(String.valueOf(e), cause instanceof BpmnException);
			return;
		}
		// Reached only when starting with no participants did not throw.
		throw new AssertionError("no participants must refuse the start");
	}

	@Test
	public void weightedCountersignSumsTheWeightsOfThoseWhoAgree() {
		// Each entry is a user id, the decoded separator and a weight, entries joined by SEP: i8a
		// weighs 0.3 and i8b 0.7.
		String weights = "i8a" + JsonUtil.decodeString(";") + "0.3" + SEP + "i8b" + JsonUtil.decodeString(";") + "0.7";
		String key = countersign("i8signWeight", users("i8a", "i8b"), SIGN, field("weight", weights));
		// Only i8b agrees: 0.7 of agreeing weight gives passed, although one voter refused.
		assertEquals("passed", run(key, "i8a", "no", "i8b", "yes"));
		// Only i8a agrees: 0.3 gives failed, so the result follows the weights, not the number of
		// yes votes.
		assertEquals("failed", run(key, "i8a", "yes", "i8b", "no"));
		// an id that is part of another id gets its own weight
		weights = "i8a" + JsonUtil.decodeString(";") + "0.3" + SEP + "i8ab" + JsonUtil.decodeString(";") + "0.7";
		key = countersign("i8signPart", users("i8a", "i8ab"), SIGN, field("weight", weights));
		// i8a agrees with 0.3 and i8ab refuses; failed shows i8a was not given i8ab's 0.7.
		assertEquals("failed", run(key, "i8a", "yes", "i8ab", "no"));
	}

	@Test
	public void ratioCountersignDecidesOncePassRatioIsCounted() {
		// completionConditionSatisfied 1 waits for all three votes; approveCondition 0.6 is the
		// share of yes votes the outcome is measured against.
		String key = countersign("i8ratio", users("i8a", "i8b", "i8c"), RATIO,
				field("completionConditionSatisfied", "1") + field("approveCondition", "0.6"));
		// Two yes of three is about 0.67, at least 0.6, so passed.
		assertEquals("passed", run(key, "i8a", "yes", "i8b", "no", "i8c", "yes"));
		// One yes of three is about 0.33, below 0.6, so failed.
		assertEquals("failed", run(key, "i8a", "yes", "i8b", "no", "i8c", "no"));
	}

	@Test
	public void ratioCountersignWaitsForTheCompletionRatio() {
		String key = countersign("i8ratioDone", users("i8a", "i8b", "i8c"), RATIO,
				field("completionConditionSatisfied", "0.6") + field("approveCondition", "0.5"));
		String pid = processEngine.getRuntimeService().startProcessInstanceByKey(key).getId();
		vote(pid, "i8a", "yes");
		// One vote of three is about 0.33 of completion, below 0.6, so no outcome has been written
		// yet.
		assertNull(processEngine.getRuntimeService().getVariable(pid, OUTCOME));
		vote(pid, "i8b", "yes");
		// Two of three, about 0.67, is enough for completion and both agreed, above 0.5, so yes is
		// written before the third vote.
		assertEquals("yes", processEngine.getRuntimeService().getVariable(pid, OUTCOME));
		// three of five done, two passed: the pass ratio counts all five
		key = countersign("i8ratioFive", users("i8a", "i8b", "i8c", "i8d", "i8e"), RATIO,
				field("completionConditionSatisfied", "0.6") + field("approveCondition", "0.5"));
		pid = processEngine.getRuntimeService().startProcessInstanceByKey(key).getId();
		vote(pid, "i8a", "yes");
		vote(pid, "i8b", "no");
		vote(pid, "i8c", "yes");
		// Two yes of five is 0.4, below 0.5, so no; measured against only the three who voted, two
		// of three would have passed.
		assertEquals("no", processEngine.getRuntimeService().getVariable(pid, OUTCOME));
	}

	@Test
	public void ratioCountersignWeighsEachApprover() {
		// approveCondition 50 is compared with the sum of the weights, from the JSON map, of those
		// who agree.
		String key = countersign("i8ratioWeight", users("i8a", "i8b"), RATIO, field("completionConditionSatisfied", "1")
				+ field("approveCondition", "50") + field("weight", "{\"i8a\":30,\"i8b\":70}"));
		// Only i8b agrees: 70 is at least 50, so passed.
		assertEquals("passed", run(key, "i8a", "no", "i8b", "yes"));
		// Only i8a agrees: 30 is below 50, so failed.
		assertEquals("failed", run(key, "i8a", "yes", "i8b", "no"));
		// an approver missing from the weight map adds nothing
		key = countersign("i8ratioNoWeight", users("i8a", "i8c"), RATIO, field("completionConditionSatisfied", "1")
				+ field("approveCondition", "30") + field("weight", "{\"i8a\":30,\"i8b\":70}"));
		// Both agree but only i8a has a weight: the sum 30 equals approveCondition 30 and still
		// passes, so an equal sum is enough.
		assertEquals("passed", run(key, "i8a", "yes", "i8c", "yes"));
	}

	@Test
	public void setVariablesListenerSetsEachJsonMember() {
		// The execution listener runs when task t starts, turning each member of the variables
		// JSON into a process variable before the instance waits in t.
		deploy("i8vars.bpmn", process("i8vars", "<userTask id='t'><extensionElements><activiti:executionListener event='start'"
				+ " class='com.hq.bpmn.processinstance.eventlistener.SetVariablesExecutionListener'>"
				+ field("variables", "{\"level\":\"high\",\"amount\":3}") + "</activiti:executionListener></extensionElements></userTask>"));
		String pid = processEngine.getRuntimeService().startProcessInstanceByKey("i8vars").getId();
		assertEquals("high", processEngine.getRuntimeService().getVariable(pid, "level"));
		// The number 3 must come back as an Integer to equal the boxed expected value.
		assertEquals(3, processEngine.getRuntimeService().getVariable(pid, "amount"));
	}

	@Test
	public void candidatesAreTheUsersCommonToTheGroups() {
		// Memberships: i8g1 holds i8x and i8y, i8g2 holds i8y and i8z, i8g3 holds only i8z.
		user("i8x", "i8g1");
		user("i8y", "i8g1", "i8g2");
		user("i8z", "i8g2", "i8g3");
		// The candidate users come from the bean's result for the first and second variables set
		// at start.
		deploy("i8cand.bpmn", process("i8cand", "<userTask id='t' activiti:candidateUsers="
				+ "'${candidateUsersService.queryGroupsIntersection(first, second)}'/>"));
		// Only i8y is in both i8g1 and i8g2.
		assertEquals("[i8y]", candidates("i8g1", "i8g2"));
		// i8g1 and i8g3 share nobody, and the bean then yields the single user nobody instead of
		// an empty list; a group without members, as in the next line, gives the same.
		assertEquals("[nobody]", candidates("i8g1", "i8g3"));
		assertEquals("[nobody]", candidates("i8none", "i8g2"));
	}

	private String candidates(String first, String second) {
		Map<String, Object> vars = new HashMap<String, Object>();
		vars.put("first", first);
		vars.put("second", second);
		// Each call starts its own instance of i8cand with a new pair of groups.
		String pid = processEngine.getRuntimeService().startProcessInstanceByKey("i8cand", vars).getId();
		Task task = processEngine.getTaskService().createTaskQuery().processInstanceId(pid).singleResult();
		List<String> users = new ArrayList<String>();
		// The task defines only candidate users, so each identity link carries a user id.
		for (IdentityLink link : processEngine.getTaskService().getIdentityLinksForTask(task.getId())) {
			users.add(link.getUserId());
		}
		// List.toString gives the bracketed text the tests compare, such as [i8y].
		return users.toString();
	}
}
