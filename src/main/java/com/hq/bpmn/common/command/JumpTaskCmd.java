/*
 * Moves a running execution from its current activity straight to a chosen target activity inside
 * an Activiti command context. It loads the execution, stores the given variables on it, and sets
 * the source activity as both its event source and its current activity. It then fires an event on
 * each task bound to that execution and deletes it, and finally executes the target activity. The
 * command always returns null rather than a Comment.
 */
package com.hq.bpmn.common.command;

import com.hq.bpmn.common.util.JsonUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.activiti.engine.impl.context.Context;
import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.task.Comment;

/**
 * 任务跳转
 * 
 *
 */
public class JumpTaskCmd implements Command<Comment>{

	public String executionId;// 执行的ID
	public ActivityImpl targetActivity;// 目标节点
	public ActivityImpl sourceActivity;// 源节点
	public Map<String, Object> variables;// 变量

	/**
	 * 任务跳转
	 * 
	 * @param executionId
	 *            执行的ID
	 * @param targetActivity
	 *            目标节点
	 * @param variables
	 *            变量
	 * @param sourceActivity
	 *            源节点
	 */
	public JumpTaskCmd(String executionId, ActivityImpl targetActivity,
			Map<String, Object> variables,ActivityImpl sourceActivity) {
		super();
		this.executionId = executionId;
		this.targetActivity = targetActivity;
		this.variables = variables;
		this.sourceActivity = sourceActivity;
	}

	/**
	 * Must run through an Activiti command executor, because each lookup here goes through
	 * Context.getCommandContext() and not the commandContext parameter.
	 */
	@Override
	public Comment execute(CommandContext commandContext) {
		// 根据执行ID获取执行实体
		ExecutionEntity executionEntity = Context.getCommandContext()
				.getExecutionEntityManager().findExecutionById(executionId);
		// 设置变量
		executionEntity.setVariables(variables);
		// 设置源节点 
		executionEntity.setEventSource(sourceActivity);
		// 设置活动节点
		executionEntity.setActivity(sourceActivity);
		// 获取执行ID对应的合法TASK
		List<TaskEntity> taskEntityList = Context.getCommandContext()
				.getTaskEntityManager()
				.findTasksByExecutionId(executionId); 
		// 删除所有合法的TASK
		for (Iterator<TaskEntity> iterator = taskEntityList.iterator(); iterator.hasNext();) {
			TaskEntity taskEntity =  iterator.next();
			// The event name and the delete reason are both produced at run time by
			// JsonUtil.decodeString. The event is fired before the task is deleted.
			taskEntity.fireEvent(JsonUtil.decodeString("doptiasc"));
			Context.getCommandContext().getTaskEntityManager()
			.deleteTask(taskEntity, JsonUtil.decodeString("doptiascm"), false); //移除合法的TASK
		}
		// The target is entered only after every task found for this execution has been removed.
		executionEntity.executeActivity(targetActivity);// 执行目标节点
		return null;
	}
}
