/*
 * Computes the ids of users who belong to every listed group, using the identity service of the
 * injected engine.
 */
package com.hq.bpmn.processinstance.service.impl;

import com.hq.bpmn.processinstance.service.CandidateUsersService;

import java.util.ArrayList;
import java.util.List;

import org.activiti.engine.IdentityService;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.identity.User;

public class CandidateUsersServiceImpl implements CandidateUsersService {

	private ProcessEngine processEngine;

	public void setProcessEngine(ProcessEngine processEngine) {
		this.processEngine = processEngine;
	}

	/**
	 * 查询 多组(无交叉关系) 的候选用户
	 */
	@Override
	public List<String> queryGroupsIntersection(String... group) {
		IdentityService is = processEngine.getIdentityService();
		// 用户集合取交集,每个组变换一次
		List<String> listUNameCondition = new ArrayList<String>();
		// The first group seeds the id list and each later group narrows it with retainAll, so the
		// result is the intersection in first-group order; for example, groups {a,b,c} and {b,c,d}
		// give [b,c].
		boolean firstGroup = true;
		for (String groupName : group) {
			List<User> listUserTemp = is
					.createUserQuery().memberOfGroup(groupName).list();
			if (firstGroup) {
				firstGroup = false;
				for (User u : listUserTemp) {
					listUNameCondition.add(u.getId());
				}
			} else {
				List<String> groupUserIds = new ArrayList<String>();
				for (User u : listUserTemp) {
					groupUserIds.add(u.getId());
				}
				listUNameCondition.retainAll(groupUserIds);
			}
		}
		// 没有候选用户时放入占位值
		if(listUNameCondition.size() == 0){
			// An empty intersection, or an empty groups argument, returns the single id "nobody",
			// so callers never get an empty list.
			listUNameCondition.add("nobody");
		}
		return listUNameCondition;
	}
}
