/*
 * Drives the template administration handlers over MockMvc with form parameters and reads their
 * JSON replies. It covers the normal add, modify, query and delete paths, and the refusals for
 * duplicate names or keys and for records still in use. Rows are told apart by t7-prefixed names
 * so they can sit beside other tests' data. The resource, identity-link and sequence extension
 * services are called directly and checked against the engine and raw SQL.
 */
package com.hq.bpmn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.processinstance.bean.BpmnSequenceExtend;
import com.hq.bpmn.templatedef.bean.BpmnActResourceEntity;
import com.hq.bpmn.templatedef.service.BpmnActIdentityLinkEntityService;
import com.hq.bpmn.templatedef.service.BpmnActResourceService;
import com.hq.bpmn.templatedef.service.BpmnSequenceExtendService;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Template administration: categories, template codes, custom codes, custom buttons, extensions,
 * deployment resources and identity links. Parameter names are the handlers' own encoded literals.
 */
public class TemplateAdminTest extends BpmnTestBase {

	/**
	 * Decoded once when the class loads. The resulting strings are the request parameter names the
	 * handlers read, each paired with the value that follows it in a call.
	 */
	static final String ID = JsonUtil.decodeString("jf"), NAME = JsonUtil.decodeString("oapg"),
			CATEGORY = JsonUtil.decodeString("dawgdku\u007f"), ADD_PID = JsonUtil.decodeString("qaqgkrPd"),
			PID = JsonUtil.decodeString("qcdxbcjvr"), OLD = JsonUtil.decodeString("pngAfrdah|t"),
			DESCRIPTION = JsonUtil.decodeString("eerawmwtbge"), CODE_TYPE = JsonUtil.decodeString("doggQ}wc"),
			CODE_PID = JsonUtil.decodeString("qIg"), TYPE = JsonUtil.decodeString("uysg"),
			ORDER_ID = JsonUtil.decodeString("ptggwMc"), CODE_KEY = JsonUtil.decodeString("doggPa\u0080"),
			CODE_NAME = JsonUtil.decodeString("doggKelc"), SUPER_ID = JsonUtil.decodeString("tusgwMc"),
			BUTTON_NAME = JsonUtil.decodeString("cuwxllIgfm"), BUTTON_KEY = JsonUtil.decodeString("cuwxllNcr"),
			BUTTON_TYPE = JsonUtil.decodeString("cuwxllS\u007fym"), BUTTON_ORDER = JsonUtil.decodeString("cuwxllJvmmy");

	/**
	 * One process keyed t7proc with a single user task t offered to t7user. Deploying it twice
	 * gives two versions of the same key, each in its own deployment.
	 */
	static final String BPMN = "<definitions xmlns=\"http://www.omg.org/spec/BPMN/20100524/MODEL\""
			+ " xmlns:activiti=\"http://activiti.org/bpmn\" targetNamespace=\"t7type\"><process id=\"t7proc\" isExecutable=\"true\">"
			+ "<startEvent id=\"s\"/><sequenceFlow id=\"f1\" sourceRef=\"s\" targetRef=\"t\"/>"
			+ "<userTask id=\"t\" activiti:candidateUsers=\"t7user\"/><sequenceFlow id=\"f2\" sourceRef=\"t\" targetRef=\"e\"/>"
			+ "<endEvent id=\"e\"/></process></definitions>";

	/**
	 * Injected separately from the base class's private DataSource so tests here can issue raw SQL
	 * on it.
	 */
	@Autowired
	DataSource dataSource;
	@Autowired
	BpmnSequenceExtendService sequenceExtendService;
	@Autowired
	BpmnActResourceService resourceService;
	@Autowired
	BpmnActIdentityLinkEntityService identityLinkService;

	/**
	 * Sends a POST whose parameters come as name, value pairs and parses the reply body as a JSON
	 * object. An odd count of strings makes the loop read one past the end and throw
	 * ArrayIndexOutOfBoundsException. An exception raised inside a handler propagates out of
	 * perform, which refused relies on.
	 */
	JSONObject call(String url, String... params) throws Exception {
		MockHttpServletRequestBuilder request = post(url);
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return JSONObject.fromObject(mvc.perform(request).andReturn().getResponse().getContentAsString());
	}

	/**
	 * Scans the reply's result array in order and returns the first row whose field, read as a
	 * string, equals value, or null when none does. A row lacking the field reads as an empty
	 * string, and value must be non-null.
	 */
	static JSONObject find(JSONObject listResult, String field, String value) {
		for (Object row : (JSONArray) listResult.get("result")) {
			if (value.equals(((JSONObject) row).optString(field))) {
				return (JSONObject) row;
			}
		}
		return null;
	}

	/**
	 * Sends every field the modify handler reads, with a fixed description; old carries the
	 * category code the record holds before the change.
	 */
	JSONObject modifyCategory(String id, String name, String category, String pId, String old) throws Exception {
		return call("/tempCategory/modifyTempCategory", ID, id, NAME, name, CATEGORY, category, PID, pId, OLD, old,
				DESCRIPTION, "d");
	}

	@Test
	public void categoriesAreAddedModifiedQueriedAndDeleted() throws Exception {
		// Adds parent t7a under root and child t7b under t7a, then looks the parent up by name to
		// get its generated id.
		assertTrue(call("/tempCategory/addTempCategory", NAME, "t7A", CATEGORY, "t7a", ADD_PID, "root", DESCRIPTION, "d").getBoolean("success"));
		assertTrue(call("/tempCategory/addTempCategory", NAME, "t7B", CATEGORY, "t7b", ADD_PID, "t7a", DESCRIPTION, "d").getBoolean("success"));
		String id = find(call("/tempCategory/findTempCategory"), "name", "t7A").getString("id");
		assertEquals("t7A", call("/tempCategory/selectTempCategoryName", NAME, "t7A").getString("result"));
		assertTrue(call("/tempCategory/selectTempCategoryByCategory", CATEGORY, "t7a").getBoolean("success"));

		// Changes the parent's category code from t7a to t7a2 while keeping its name.
		assertTrue(modifyCategory(id, "t7A", "t7a2", "root", "t7a").getBoolean("success"));
		// the child follows its parent's new category
		assertEquals("t7a2", call("/tempCategory/selectTempCategoryByCategoryGetCategory", CATEGORY, "t7b")
				.getJSONObject("result").getString("pId"));
		// Querying by the new code returns the parent's row first, and the list that excludes
		// special categories still contains it.
		assertEquals(id, call("/tempCategory/selectTempCategoryByCate", CATEGORY, "t7a2").getJSONArray("result").getJSONObject(0).getString("id"));
		assertTrue(find(call("/tempCategory/getTempCategoryByExcludeSpecialCat"), "category", "t7a2") != null);

		// Deleting the unused child succeeds, after which a lookup by its code reports failure
		// rather than an empty result.
		assertTrue(call("/tempCategory/deleteTempCategoryByCategory", CATEGORY, "t7b").getBoolean("success"));
		assertFalse(call("/tempCategory/selectTempCategoryByCategory", CATEGORY, "t7b").getBoolean("success"));
	}

	@Test
	public void categoryRulesRefuseDuplicatesUnchangedModifiesAndDeletingUsedCategories() throws Exception {
		// Two root categories give each refusal below an existing name or code to collide with.
		call("/tempCategory/addTempCategory", NAME, "t7C", CATEGORY, "t7c", ADD_PID, "root", DESCRIPTION, "d");
		call("/tempCategory/addTempCategory", NAME, "t7D", CATEGORY, "t7d", ADD_PID, "root", DESCRIPTION, "d");
		// A repeated name with a new code, then a new name with a repeated code, are both refused,
		// and neither attempt leaves a row named t7new.
		assertFalse(call("/tempCategory/addTempCategory", NAME, "t7C", CATEGORY, "t7new", ADD_PID, "root").getBoolean("success"));
		assertFalse(call("/tempCategory/addTempCategory", NAME, "t7new", CATEGORY, "t7c", ADD_PID, "root").getBoolean("success"));
		assertEquals(null, find(call("/tempCategory/findTempCategory"), "name", "t7new"));

		String id = find(call("/tempCategory/findTempCategory"), "name", "t7C").getString("id");
		// A modify with nothing changed is refused, as are modifies that take the other category's
		// name or code.
		assertFalse(modifyCategory(id, "t7C", "t7c", "root", "t7c").getBoolean("success"));
		assertFalse(modifyCategory(id, "t7D", "t7c", "root", "t7c").getBoolean("success"));
		assertFalse(modifyCategory(id, "t7C", "t7d", "root", "t7c").getBoolean("success"));
		// a top-level category, with an empty parent, is renamed
		call("/tempCategory/addTempCategory", NAME, "t7E", CATEGORY, "t7e", ADD_PID, "", DESCRIPTION, "d");
		String top = find(call("/tempCategory/findTempCategory"), "name", "t7E").getString("id");
		assertTrue(modifyCategory(top, "t7E2", "t7e", "", "t7e").getBoolean("success"));

		// A template definition in category t7c puts that category in use, so the delete is
		// refused and the category still answers its lookup.
		new JdbcTemplate(dataSource).update("INSERT INTO BPMN_TEMPLATE_DEF (ID, NAME, CATEGORY) VALUES ('t7def', 't7def', 't7c')");
		assertFalse(call("/tempCategory/deleteTempCategoryByCategory", CATEGORY, "t7c").getBoolean("success"));
		assertTrue(call("/tempCategory/selectTempCategoryByCategory", CATEGORY, "t7c").getBoolean("success"));
	}

	@Test
	public void templateCodesAreAddedUpdatedQueriedAndDeleted() throws Exception {
		// Each add returns the stored code, including its generated id, under result.
		String id1 = call("/templateCode/addBpmnTempCode", CODE_TYPE, "t7ct1", NAME, "t7n1", CODE_PID, "0", TYPE, "71", ORDER_ID, "1")
				.getJSONObject("result").getString("id");
		String id2 = call("/templateCode/addBpmnTempCode", CODE_TYPE, "t7ct2", NAME, "t7n2", CODE_PID, "0", TYPE, "71", ORDER_ID, "2")
				.getJSONObject("result").getString("id");
		assertTrue(find(call("/templateCode/findTempCode"), "id", id2) != null);
		// Updating id1 renames it and moves its order from 1 to 3, which the lookup by id reads
		// back as a number.
		assertTrue(call("/templateCode/updateTempCodeById", ID, id1, CODE_TYPE, "t7ct1", NAME, "t7n1x", CODE_PID, "0", TYPE, "71", ORDER_ID, "3")
				.getBoolean("success"));
		JSONObject code = call("/templateCode/selectTempCodeById", ID, id1).getJSONObject("result");
		assertEquals("t7n1x", code.getString("name"));
		assertEquals(3, code.getInt("orderId"));
		assertTrue(call("/templateCode/deleteTempCodeById", ID, id2).getBoolean("success"));
		// A deleted id yields a JSON null object under result instead of a missing key.
		assertTrue(call("/templateCode/selectTempCodeById", ID, id2).getJSONObject("result").isNullObject());
	}

	@Test
	public void templateCodeRulesRefuseDuplicatesAndDeletingCodesACategoryUses() throws Exception {
		// Only type and name are given; each repeat below clashes on one of the two and is
		// refused.
		String id = call("/templateCode/addBpmnTempCode", CODE_TYPE, "t7used", NAME, "t7usedName").getJSONObject("result").getString("id");
		assertFalse(call("/templateCode/addBpmnTempCode", CODE_TYPE, "t7used", NAME, "t7other").getBoolean("success"));
		assertFalse(call("/templateCode/addBpmnTempCode", CODE_TYPE, "t7other", NAME, "t7usedName").getBoolean("success"));
		// A category whose code equals the template code's type puts the code in use, so the
		// delete is refused and the code is still found.
		call("/tempCategory/addTempCategory", NAME, "t7usedCat", CATEGORY, "t7used", ADD_PID, "root");
		assertFalse(call("/templateCode/deleteTempCodeById", ID, id).getBoolean("success"));
		assertFalse(call("/templateCode/selectTempCodeById", ID, id).getJSONObject("result").isNullObject());
	}

	@Test
	public void customCodesAreAddedUpdatedQueriedByTypeAndDeleted() throws Exception {
		// Template code t7ct3 of type 72 ties the custom codes below to that type.
		call("/templateCode/addBpmnTempCode", CODE_TYPE, "t7ct3", NAME, "t7n3", TYPE, "72");
		String id1 = call("/templateCode/addBpmnCode", CODE_KEY, "k1", CODE_NAME, "n1", CODE_TYPE, "t7ct3", SUPER_ID, "0", ORDER_ID, "1")
				.getJSONObject("result").getString("id");
		String id2 = call("/templateCode/addBpmnCode", CODE_KEY, "k2", CODE_NAME, "n2", CODE_TYPE, "t7ct3", SUPER_ID, "0", ORDER_ID, "2")
				.getJSONObject("result").getString("id");
		assertTrue(find(call("/templateCode/findCode"), "id", id2) != null);
		assertTrue(call("/templateCode/updateCodeById", ID, id1, CODE_KEY, "k1", CODE_NAME, "n1x", CODE_TYPE, "t7ct3", ORDER_ID, "1")
				.getBoolean("success"));
		assertEquals("n1x", call("/templateCode/selectCodeById", ID, id1).getJSONObject("result").getString("codeName"));
		// Both custom codes of t7ct3 come back when queried by the template type 72.
		assertEquals(2, call("/templateCode/selectCodeByTempType", TYPE, "72").getJSONArray("result").size());
		assertTrue(call("/templateCode/deleteCodeById", ID, id2).getBoolean("success"));
		// A second delete of the same id reports failure since the row is gone, and type 79, for
		// which nothing was added here, answers with failure.
		assertFalse(call("/templateCode/deleteCodeById", ID, id2).getBoolean("success"));
		assertFalse(call("/templateCode/selectCodeByTempType", TYPE, "79").getBoolean("success"));
	}

	@Test
	public void variableRangeOfACodeTypeIsItsCodes() throws Exception {
		// The codes are added out of order, r1 with order 2 before r0 with order 1. The range
		// lists r0 first, so it follows the order field, not insertion.
		call("/templateCode/addBpmnCode", CODE_KEY, "r1", CODE_NAME, "r1", CODE_TYPE, "t7range", ORDER_ID, "2");
		call("/templateCode/addBpmnCode", CODE_KEY, "r0", CODE_NAME, "r0", CODE_TYPE, "t7range", ORDER_ID, "1");
		JSONArray range = call("/templateCode/findVariableRangeByType", TYPE, "t7range").getJSONArray("result");
		assertEquals(2, range.size());
		assertEquals("r0", range.getJSONObject(0).getString("codeKey"));
	}

	@Test
	public void customButtonsAreAddedUpdatedQueriedAndDeleted() throws Exception {
		call("/templateCustomButton/addBpmnTempCustomButton", BUTTON_NAME, "t7b1", BUTTON_KEY, "t7k1", BUTTON_TYPE, "1", BUTTON_ORDER, "1");
		// The add reply carries the button list under result, so the first button's id is read
		// from it.
		JSONObject added = call("/templateCustomButton/addBpmnTempCustomButton", BUTTON_NAME, "t7b2", BUTTON_KEY, "t7k2", BUTTON_TYPE, "1", BUTTON_ORDER, "2");
		assertTrue(added.getBoolean("success"));
		String id = find(added, "buttonKey", "t7k1").getString("id");
		assertTrue(find(call("/templateCustomButton/findTempCustomButton"), "buttonKey", "t7k2") != null);
		// An empty order is accepted on update, unlike a non-numeric one.
		assertTrue(call("/templateCustomButton/updateTempCustomButtonById", ID, id, BUTTON_NAME, "t7b1x", BUTTON_KEY, "t7k1",
				BUTTON_TYPE, "2", BUTTON_ORDER, "").getBoolean("success"));
		JSONObject button = call("/templateCustomButton/selectTempCustomButtonById", ID, id).getJSONObject("result");
		assertEquals("t7b1x", button.getString("buttonName"));
		assertEquals(2, button.getInt("buttonType"));
		assertTrue(call("/templateCustomButton/deleteTempCustomButtonById", ID, id).getBoolean("success"));
		assertEquals(null, find(call("/templateCustomButton/findTempCustomButton"), "buttonKey", "t7k1"));
	}

	@Test
	public void customButtonRulesRefuseDuplicatesAndNonNumericOrders() throws Exception {
		// Adds with only name and key. The four calls after the second add each reuse a name or
		// key held by the other button and are refused.
		String id = find(call("/templateCustomButton/addBpmnTempCustomButton", BUTTON_NAME, "t7b3", BUTTON_KEY, "t7k3"), "buttonKey", "t7k3").getString("id");
		call("/templateCustomButton/addBpmnTempCustomButton", BUTTON_NAME, "t7b4", BUTTON_KEY, "t7k4");
		assertFalse(call("/templateCustomButton/addBpmnTempCustomButton", BUTTON_NAME, "t7b3", BUTTON_KEY, "t7k5").getBoolean("success"));
		assertFalse(call("/templateCustomButton/addBpmnTempCustomButton", BUTTON_NAME, "t7b5", BUTTON_KEY, "t7k3").getBoolean("success"));
		assertFalse(call("/templateCustomButton/updateTempCustomButtonById", ID, id, BUTTON_NAME, "t7b4", BUTTON_KEY, "t7k3").getBoolean("success"));
		assertFalse(call("/templateCustomButton/updateTempCustomButtonById", ID, id, BUTTON_NAME, "t7b3", BUTTON_KEY, "t7k4").getBoolean("success"));
		// A non-numeric order makes the handler throw on both add and update, and the refused add
		// stores nothing.
		refused("/templateCustomButton/addBpmnTempCustomButton", BUTTON_NAME, "t7b6", BUTTON_KEY, "t7k6", BUTTON_ORDER, "a1");
		refused("/templateCustomButton/updateTempCustomButtonById", ID, id, BUTTON_NAME, "t7b3", BUTTON_KEY, "t7k3", BUTTON_ORDER, "a1");
		assertEquals(null, find(call("/templateCustomButton/findTempCustomButton"), "buttonKey", "t7k6"));
	}

	/**
	 * Expects the call to throw. fail raises AssertionError, an Error rather than an Exception, so
	 * the catch does not swallow it and the test fails when the call returns normally.
	 */
	void refused(String url, String... params) {
		try {
			call(url, params);
			fail(url);
		} catch (Exception expected) {
			// a non-numeric number leaves the handler with an exception
		}
	}

	@Test
	public void taskAndSequenceExtensionsAreStored() throws Exception {
		// The reply is not read; what is checked is the row the handler stores, whose id is a
		// decoded literal and whose sub-task flag must read true.
		mvc.perform(post("/BpmnTaskExtend/addBpmnTaskExtend"));
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		assertEquals(Boolean.TRUE, jdbc.queryForObject("SELECT CREATE_SUB_TASK FROM BPMN_TASK_EXTEND WHERE ID = ?", Boolean.class,
				JsonUtil.decodeString("555")));
		BpmnSequenceExtend extend = new BpmnSequenceExtend();
		extend.setId("t7seq");
		extend.setSequenceKey("f1");
		extend.setNeedComment(true);
		// The sequence extension goes through the service directly, and its flag is read back by
		// SQL as a Boolean.
		sequenceExtendService.addSequenceExtend(extend);
		assertEquals(Boolean.TRUE, jdbc.queryForObject("SELECT NEED_COMMENT FROM BPMN_SEQUENCE_EXTEND WHERE ID = 't7seq'", Boolean.class));
	}

	@Test
	public void deploymentResourcesAreSelectedMovedAndDeleted() {
		// Two deployments of the same text give two deployment ids. The first one's resource keeps
		// its name, and its bytes equal the deployed string.
		String first = deploymentOf(deploy("t7first.bpmn", BPMN));
		String second = deploymentOf(deploy("t7second.bpmn", BPMN));
		BpmnActResourceEntity resource = resourceService.selectResourcesByDeploymentId(first);
		assertEquals("t7first.bpmn", resource.getName());
		assertEquals(BPMN, new String(resource.getBytes()));

		// Moving the resource to the second deployment updates one row and leaves the first
		// deployment without one; deleting by the second then leaves it none.
		Map<String, String> move = new HashMap<String, String>();
		move.put("resourceId", resource.getId());
		move.put("deploymentId", second);
		assertEquals(1, resourceService.updateResourcesByDeploymentId(move));
		assertNull(resourceService.selectResourcesByDeploymentId(first));
		resourceService.deleteResourcesByDeploymentId(second);
		assertNull(resourceService.selectResourcesByDeploymentId(second));
	}

	/**
	 * Maps a process definition id to the deployment that holds it.
	 */
	String deploymentOf(String processDefinitionId) {
		return processEngine.getRepositoryService().getProcessDefinition(processDefinitionId).getDeploymentId();
	}

	@Test
	public void identityLinksOfANodeGiveItsTasks() {
		String processDefinitionId = deploy("t7links.bpmn", BPMN);
		// Starting one instance creates a single task at t, whose candidateUsers attribute gives
		// it an identity link.
		processEngine.getRuntimeService().startProcessInstanceById(processDefinitionId);
		Map<String, Object> node = new HashMap<String, Object>();
		node.put("processDefinitionId", processDefinitionId);
		node.put("taskKey", "t");
		String taskId = processEngine.getTaskService().createTaskQuery().processDefinitionId(processDefinitionId).singleResult().getId();
		// The node is named by definition id and task key, and the answer is the id of the one
		// task created there.
		assertEquals(java.util.Collections.singletonList(taskId), identityLinkService.selectIdentityLinkEntityByProcAndTaskKey(node));
	}
}
