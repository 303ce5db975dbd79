/*
 * Gives every integration test one Spring web context built from the program's XML files, a
 * MockMvc over it and a JdbcTemplate on the same DataSource, both rebuilt before each test. It
 * also provides helpers that deploy BPMN text and create Activiti users and groups. The identity
 * helper checks for existing users, groups and memberships first, so repeated calls insert nothing
 * twice.
 */
package com.hq.bpmn;

import org.activiti.engine.IdentityService;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.identity.Group;
import org.activiti.engine.identity.User;
import javax.sql.DataSource;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * Loads the program's own root and dispatcher contexts, as web.xml joins them.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
		// The first entry becomes the parent context and the second its child, so dispatcher beans
		// can use root beans but not the reverse.
		@ContextConfiguration("classpath:applicationContext.xml"),
		@ContextConfiguration("classpath:spring-mvc.xml") })
public abstract class BpmnTestBase {

	@Autowired
	protected WebApplicationContext wac;

	@Autowired
	protected ProcessEngine processEngine;

	@Autowired
	private DataSource dataSource;

	protected MockMvc mvc;

	protected JdbcTemplate jdbc;

	// Runs before every test method, after injection, so each test starts with a fresh MockMvc and
	// JdbcTemplate.
	@Before
	public void setUpMvc() {
		mvc = MockMvcBuilders.webAppContextSetup(wac).build();
		jdbc = new JdbcTemplate(dataSource);
	}

	/**
	 * Deploys one BPMN text under the given resource name and returns its process definition id.
	 */
	protected String deploy(String resourceName, String bpmnXml) {
		// The deployment id comes back from deploy(). singleResult then expects exactly one
		// process definition in that deployment, so the text must hold a single process.
		String deploymentId = processEngine.getRepositoryService().createDeployment()
				.addString(resourceName, bpmnXml).deploy().getId();
		return processEngine.getRepositoryService().createProcessDefinitionQuery()
				.deploymentId(deploymentId).singleResult().getId();
	}

	/**
	 * Creates a user (once) and makes it a member of the given groups, creating those too.
	 */
	protected void user(String userId, String... groupIds) {
		IdentityService identityService = processEngine.getIdentityService();
		if (identityService.createUserQuery().userId(userId).count() == 0) {
			User user = identityService.newUser(userId);
			user.setFirstName(userId);
			identityService.saveUser(user);
		}
		for (String groupId : groupIds) {
			if (identityService.createGroupQuery().groupId(groupId).count() == 0) {
				Group group = identityService.newGroup(groupId);
				identityService.saveGroup(group);
			}
			// Membership is checked per group, so asking again for a user already in the group
			// adds nothing.
			if (identityService.createUserQuery().userId(userId).memberOfGroup(groupId).count() == 0) {
				identityService.createMembership(userId, groupId);
			}
		}
	}
}
