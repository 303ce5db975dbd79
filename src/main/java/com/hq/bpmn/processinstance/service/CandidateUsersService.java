package com.hq.bpmn.processinstance.service;

import java.util.List;

/**
 * 多组(无交叉关系) 的候选用户
 *
 */
public interface CandidateUsersService {

	/**
	 * 查询 多组(无交叉关系) 的候选用户
	 * 单组取值:groups[0]
	 * @param groups
	 * @return 用户ID列表
	 */
	public List<String> queryGroupsIntersection(String ...groups) ;
}
