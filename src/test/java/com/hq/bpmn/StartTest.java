/*
 * Requests the category list through MockMvc and checks that the JSON reply reports success, which
 * needs both Spring contexts to have started.
 */
package com.hq.bpmn;

import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import net.sf.json.JSONObject;

import org.junit.Test;

public class StartTest extends BpmnTestBase {

	@Test
	public void contextsLoadAndCategoriesAnswer() throws Exception {
		String body = mvc.perform(get("/tempCategory/findTempCategory")).andReturn().getResponse().getContentAsString();
		assertTrue(JSONObject.fromObject(body).getBoolean("success"));
	}
}
