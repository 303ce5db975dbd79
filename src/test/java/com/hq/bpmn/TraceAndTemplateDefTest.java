/*
 * Exercises the trace handlers under /scanBpmnLog and the template-definition methods of the
 * bpmnService bean. The processes are either deployed in the test itself or loaded from the
 * classpath at start. Most tests deploy a two-task process and may register a BPMN_TEMPLATE_DEF
 * row with a version state for its deployment. They then start tickets whose business key is the
 * ticket id and complete some tasks before asking for the template, the passed nodes, the diagram
 * or the candidates.
 */
package com.hq.bpmn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.unify.service.BpmnService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.activiti.engine.TaskService;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.util.NestedServletException;

/**
 * Trace handlers under /scanBpmnLog and the template-definition members of the bpmnService facade.
 */
public class TraceAndTemplateDefTest extends BpmnTestBase {

	/** start -> first -> second -> end, in the given category. */
	private static String twoTasks(String category, String firstCandidates) {
		// The category serves as both target namespace and process id, so Activiti files the
		// definition under that category and each redeploy of a category adds a version of the
		// same key.
		return "<definitions xmlns=\"http://www.omg.org/spec/BPMN/20100524/MODEL\" xmlns:activiti=\"http://activiti.org/bpmn\""
				+ " targetNamespace=\"" + category + "\"><process id=\"" + category + "\" isExecutable=\"true\">"
				+ "<startEvent id=\"start\"/><sequenceFlow id=\"f1\" sourceRef=\"start\" targetRef=\"first\"/>"
				+ "<userTask id=\"first\" name=\"First\" activiti:candidateUsers=\"" + firstCandidates + "\"/>"
				+ "<sequenceFlow id=\"f2\" name=\"pass\" sourceRef=\"first\" targetRef=\"second\"/>"
				+ "<userTask id=\"second\" name=\"Second\" activiti:candidateGroups=\"g6\"/>"
				+ "<sequenceFlow id=\"f3\" sourceRef=\"second\" targetRef=\"end\"/><endEvent id=\"end\"/></process></definitions>";
	}

	/** Deploys the process and records a template row in the given state for its deployment. */
	private String deployTemplate(String templateId, String category, String firstCandidates, int state) {
		// Deploys, then inserts a template row tied to the new deployment; state tells versions
		// apart, as the lookups by type show.
		String proDefId = deploy(category + ".bpmn", twoTasks(category, firstCandidates));
		new JdbcTemplate(wac.getBean(DataSource.class)).update(
				"INSERT INTO BPMN_TEMPLATE_DEF (ID, NAME, CATEGORY, DEPLOYMENT_ID, VERSION_STATE) VALUES (?, ?, ?, ?, ?)", templateId,
				templateId, category, processEngine.getRepositoryService().getProcessDefinition(proDefId).getDeploymentId(), state);
		return proDefId;
	}

	private String start(String proDefId, String ticketId, int completed) throws InterruptedException {
		// The ticket id is the business key the trace handlers search by. Each completion queries
		// the one open task, so with twoTasks completed may be 0, 1 or 2; a third finds no task,
		// and singleResult returns null.
		String proInstId = processEngine.getRuntimeService().startProcessInstanceById(proDefId, ticketId).getId();
		TaskService taskService = processEngine.getTaskService();
		for (int i = 0; i < completed; i++) {
			Thread.sleep(5); // distinct times, since the trace orders nodes by them
			taskService.complete(taskService.createTaskQuery().processInstanceId(proInstId).singleResult().getId());
		}
		return proInstId;
	}

	private JSONObject call(String url) throws Exception {
		return JSONObject.fromObject(mvc.perform(get(url)).andReturn().getResponse().getContentAsString());
	}

	@Test
	public void templateOfTicketIsThatOfItsOwnVersion() throws Exception {
		// Ticket T6-OLD runs on the state-0 version, and the state-1 version deployed after it
		// must not capture the ticket.
		start(deployTemplate("t6-old", "scan6tpl", "u6a", 0), "T6-OLD", 0);
		deployTemplate("t6-new", "scan6tpl", "u6a", 1);
		assertEquals("t6-old", call("/scanBpmnLog?ticketId=T6-OLD&bpmnType=scan6tpl").getJSONObject("result").getString("id"));
		// an unknown ticket gets the template of the latest version; an unknown type has none
		assertEquals("t6-new", call("/scanBpmnLog?ticketId=T6-NONE&bpmnType=scan6tpl").getJSONObject("result").getString("id"));
		// For a type with no definitions, the reply fails with code BPM_0000.
		JSONObject none = call("/scanBpmnLog?ticketId=T6-NONE&bpmnType=scan6none");
		assertFalse(none.getBoolean("success"));
		assertEquals("BPM_0000", none.getString("code"));
	}

	@Test
	public void templateOfTicketStartedAgain() throws Exception {
		// Three instances share one ticket id, the first finished and the others running. All run
		// the same definition, so the lookup still lands on t19-again.
		String proDefId = deployTemplate("t19-again", "scan19again", "u6a", 1);
		start(proDefId, "T19-AGAIN", 2);
		start(proDefId, "T19-AGAIN", 0);
		start(proDefId, "T19-AGAIN", 0);
		assertEquals("t19-again", call("/scanBpmnLog?ticketId=T19-AGAIN&bpmnType=scan19again").getJSONObject("result").getString("id"));
	}

	@Test
	public void passedNodesOfFinishedAndRunningTickets() throws Exception {
		// No template row is registered here; the node history works from the deployment alone.
		String proDefId = deploy("scan6path.bpmn", twoTasks("scan6path", "u6a"));
		start(proDefId, "T6-DONE", 2);
		start(proDefId, "T6-RUN", 0);
		JSONArray done = call("/scanBpmnLog/findAllNodesHitoryPath?ticketId=T6-DONE&bpmnType=scan6path").getJSONArray("result");
		// The finished ticket lists start, first, second and end. Each entry pairs a node with the
		// flow it left by, so first carries f2 and its name pass.
		assertEquals(4, done.size());
		assertEquals("first", done.getJSONObject(1).getString("taskKey"));
		assertEquals("f2", done.getJSONObject(1).getString("sequenceKey"));
		assertEquals("pass", done.getJSONObject(1).getString("sequenceName"));
		assertEquals("end", done.getJSONObject(3).getString("taskKey"));
		JSONArray running = call("/scanBpmnLog/findAllNodesHitoryPath?ticketId=T6-RUN&bpmnType=scan6path").getJSONArray("result");
		// The running ticket stops at first, whose end time is reported as an empty string.
		assertEquals(2, running.size());
		assertEquals("first", running.getJSONObject(1).getString("taskKey"));
		assertEquals("", running.getJSONObject(1).getString("endTime"));
	}

	/** The definition of a file of the test classpath's processes/, deployed at start. */
	private String deployedAtStart(String category) {
		// singleResult expects exactly one definition in the category; a second definition with
		// that namespace would make it throw.
		return processEngine.getRepositoryService().createProcessDefinitionQuery().processDefinitionCategory(category).singleResult().getId();
	}

	@Test
	public void templateOfTicketOfAFileDeployedAtStart() throws Exception {
		String trace = deployedAtStart("v11trace"), nodes = deployedAtStart("v11nodes");
		for (String proDefId : new String[] { nodes, trace }) {
			// Registers a state-1 template for both definitions loaded at start, named by
			// definition id. It then starts a ticket on the trace one and expects its own template
			// back.
			jdbc.update("INSERT INTO BPMN_TEMPLATE_DEF (ID, NAME, CATEGORY, DEPLOYMENT_ID, VERSION_STATE) VALUES (?, ?, ?, ?, 1)", "t11-" + proDefId,
					proDefId, proDefId, processEngine.getRepositoryService().getProcessDefinition(proDefId).getDeploymentId());
		}
		start(trace, "V11-T1", 0);
		assertEquals("t11-" + trace, call("/scanBpmnLog?ticketId=V11-T1&bpmnType=v11trace").getJSONObject("result").getString("id"));
	}

	@Test
	public void nodesThatRanInOneMillisecondKeepTheirOrder() throws Exception {
		for (int i = 0; i < 5; i++) { // the gateway and the end of each ticket run in the same millisecond
			start(deployedAtStart("v11trace"), "V11-T2-" + i, 1);
			// On every run, index 2 must be the gateway leaving by f3 and the instance path must
			// start with f2, even when node times tie.
			JSONArray nodes = call("/scanBpmnLog/findAllNodesHitoryPath?ticketId=V11-T2-" + i + "&bpmnType=v11trace").getJSONArray("result");
			assertEquals("gw", nodes.getJSONObject(2).getString("taskKey"));
			assertEquals("f3", nodes.getJSONObject(2).getString("sequenceKey"));
			JSONArray path = call("/processinstance/getPath?ticketId=V11-T2-" + i + "&bpmnType=v11trace").getJSONArray("result");
			assertEquals("f2", path.getJSONObject(0).getString("sequenceKey"));
		}
	}

	private JSONObject diagram(String ticketId, String bpmnType, String mode) throws Exception {
		// groupSize 2 sets how many nodes a wrapped row holds, and startX 10 and startY 20 place
		// the first node; all three are sent as strings.
		return JSONObject.fromObject(mvc.perform(get("/scanBpmnLog/spliceBpmnLogInfo").param("ticketId", ticketId)
				.param("bpmnType", bpmnType).param("mode", mode).param("groupSize", "2").param("startX", "10")
				.param("startY", "20")).andReturn().getResponse().getContentAsString()).getJSONObject("result");
	}

	@Test
	public void diagramInOneRowAndWrapped() throws Exception {
		start(deploy("scan6map.bpmn", twoTasks("scan6map", "u6a")), "T6-MAP", 2);
		// Keys of node and link entries are a node or flow id, a separator and its index along the
		// path.
		String x = JsonUtil.decodeString("meex"), y = JsonUtil.decodeString("uos"), sep = JsonUtil.decodeString("`");
		JSONObject row = diagram("T6-MAP", "scan6map", JsonUtil.decodeString("1"));
		JSONObject nodes = row.getJSONObject(JsonUtil.decodeString("ooggx"));
		assertEquals(4, nodes.size());
		assertEquals(3, row.getJSONObject(JsonUtil.decodeString("mimgx")).size());
		JSONObject end = nodes.getJSONObject("end" + sep + 3);
		// In one row every node keeps startY 20, and the end, at index 3, sits at x 560.
		assertEquals(560, end.getInt(x));
		assertEquals(20, end.getInt(y));
		// two nodes a row: the second row runs back from the right
		JSONObject wrapped = diagram("T6-MAP", "scan6map", JsonUtil.decodeString("2"));
		nodes = wrapped.getJSONObject(JsonUtil.decodeString("ooggx"));
		assertEquals(4, nodes.size());
		assertEquals(3, wrapped.getJSONObject(JsonUtil.decodeString("mimgx")).size());
		JSONObject second = nodes.getJSONObject("second" + sep + 2);
		end = nodes.getJSONObject("end" + sep + 3);
		// With two nodes a row, second and end, at indexes 2 and 3, drop to y 120, 100 below the
		// first row, and end lies left of second.
		assertEquals(120, second.getInt(y));
		assertEquals(120, end.getInt(y));
		assertTrue(end.getInt(x) < second.getInt(x));
	}

	@Test
	public void diagramPassesOverConsecutiveMarkedNodes() throws Exception {
		String m = JsonUtil.decodeString("fzbprwprnol\u0080j{pw"), sep = JsonUtil.decodeString("`");
		// Inserts two exclusive gateways, with ids built from a decoded prefix, between first and
		// second. It then completes first, so the path runs start, first, gateway A, gateway B,
		// second.
		start(deploy("scan19gw.bpmn", twoTasks("scan19gw", "u6a").replace("targetRef=\"second\"/>", "targetRef=\"" + m + "A\"/><exclusiveGateway id=\""
				+ m + "A\"/><sequenceFlow id=\"g1\" sourceRef=\"" + m + "A\" targetRef=\"" + m + "B\"/><exclusiveGateway id=\"" + m
				+ "B\"/><sequenceFlow id=\"g2\" sourceRef=\"" + m + "B\" targetRef=\"second\"/>")), "T19-GW", 1);
		for (String mode : new String[] { JsonUtil.decodeString("1"), JsonUtil.decodeString("2") }) {
			JSONObject links = diagram("T19-GW", "scan19gw", mode).getJSONObject(JsonUtil.decodeString("mimgx"));
			// In both modes the link leaving first, f2 at index 1, points straight at second at
			// index 4, skipping the two gateways.
			assertEquals("second" + sep + 4, links.getJSONObject("f2" + sep + 1).getString(JsonUtil.decodeString("uo")));
		}
	}

	@Test(expected = NumberFormatException.class)
	public void nonNumericStartXIsRefused() throws Throwable {
		// MockMvc wraps the handler's exception in NestedServletException; rethrowing its cause
		// lets the expected NumberFormatException match.
		try {
			mvc.perform(get("/scanBpmnLog/spliceBpmnLogInfo?ticketId=T6-NONE&bpmnType=scan6map&groupSize=2&startX=left&startY=20"));
		} catch (NestedServletException e) {
			throw e.getCause();
		}
	}

	private BpmnService bpmnService() {
		// Fetched by bean name from the web context on each call.
		return wac.getBean("bpmnService", BpmnService.class);
	}

	@Test
	public void nodeCandidatesByIdAndByType() throws Exception {
		// u6c and u6d join g6, the candidate group of second, so the node map can list them.
		user("u6c", "g6");
		user("u6d", "g6");
		String current = deployTemplate("t6-cur", "node6", "u6a,u6b", 1);
		// A newer deployment of node6 with a different first candidate and no template row; the
		// state-1 template must still win.
		deploy("node6.bpmn", twoTasks("node6", "u6z"));
		Map<String, List<String>> nodes = bpmnService().queryNodecandidateUsers("u6a", current).getResult();
		assertEquals(new HashSet<String>(Arrays.asList("u6a", "u6b")), new HashSet<String>(nodes.get("first")));
		assertEquals(new HashSet<String>(Arrays.asList("u6c", "u6d")), new HashSet<String>(nodes.get("second")));
		// Exactly the two user tasks appear; start and end have no entry.
		assertEquals(2, nodes.size());
		// by type: the template in state 1, not the latest version
		assertEquals(nodes, bpmnService().queryNodecandidateUsersByType("node6").getResult());
		ProcessResult<Map<String, List<String>>> none = bpmnService().queryNodecandidateUsersByType("node6none");
		assertFalse(none.isSuccess());
		assertEquals("BPM_0000", none.getCode());
	}

	@Test
	public void deletesTheTemplatesOfOneCategory() throws Exception {
		deployTemplate("t6-del1", "del6", "u6a", 0);
		deployTemplate("t6-del2", "del6", "u6a", 1);
		deployTemplate("t6-keep", "keep6", "u6a", 1);
		// The count of removed rows comes back as a string. Only the two del6 rows go, and keep6
		// stays.
		assertEquals("2", bpmnService().deleteTemplateDefByCategory("del6").getResult());
		JdbcTemplate jdbc = new JdbcTemplate(wac.getBean(DataSource.class));
		assertEquals(Arrays.asList("t6-keep"), jdbc.queryForList(
				"SELECT ID FROM BPMN_TEMPLATE_DEF WHERE CATEGORY IN ('del6', 'keep6')", String.class));
	}
}
