/*
 * Implements a countersign approval step for an Activiti multi-instance task. setCollection turns
 * user and group config strings into the list of assignees. notify runs as a task listener on each
 * finished instance: it stores that task's vote, or its weight, as a variable named by the task
 * id. On the last instance it also writes an outcome variable holding the positive or negative
 * transition text. determineOutcome decides this by reading back the values stored by earlier
 * notify calls on finished historic tasks, and the three Expression fields steer both paths.
 */
package com.hq.bpmn.processinstance.service.impl;

import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.exception.BpmnException;
import com.hq.bpmn.processinstance.service.CountersignService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.activiti.engine.IdentityService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.delegate.Expression;
import org.activiti.engine.delegate.TaskListener;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.identity.User;
import org.activiti.engine.identity.UserQuery;
import org.activiti.engine.impl.pvm.delegate.ActivityExecution;
import org.activiti.engine.task.Task;

/**
 * Acts both as the service that builds the assignee list and as the listener that records votes,
 * so the same injected Expression fields drive both.
 */
public class CountersignServiceImpl implements CountersignService,TaskListener{
	private static final long serialVersionUID = 1L;

	public static final String PASS="pass";
	public static final String UNPASS="unpass";
	public static final String WAITING="waiting";
	/**
	 * Its expression text is compared with the decision variable to count a vote as approval, and
	 * it is written as the outcome when the tally passes.
	 */
	private Expression positiveTransition; //正向的变量--pass
	private Expression negativeTransition;
	/**
	 * When set, its text is a list of entries split by a decoded delimiter, each entry split again
	 * into an approver id and a numeric weight; when null, plain unanimous voting applies.
	 */
	private Expression weight;
	
	public Expression getPositiveTransition() {
		return positiveTransition;
	}

	public Expression getNegativeTransition() {
		return negativeTransition;
	}

	public void setWeight(Expression weight) {
		this.weight = weight;
	}

	@Override
	public List<String> setCollection(ActivityExecution execution, String userConfig,String groupConfig) throws BpmnException {
		RuntimeService runtimeService=execution.getEngineServices().getRuntimeService();
		String userKey=null;
		String groupKey=null;
		if(userConfig.startsWith(JsonUtil.decodeString("%{"))){//从流程变量中取值
			userKey=userConfig.replace(JsonUtil.decodeString("%"), JsonUtil.decodeString("")).replace(JsonUtil.decodeString("|"), JsonUtil.decodeString("")).replace(JsonUtil.decodeString("~"), JsonUtil.decodeString("")).trim();
			userConfig=(String) runtimeService.getVariable(execution.getId(), userKey);
		}
		if(groupConfig.startsWith(JsonUtil.decodeString("%{"))){//从流程变量中取值
			groupKey=groupConfig.replace(JsonUtil.decodeString("%"), JsonUtil.decodeString("")).replace(JsonUtil.decodeString("|"), JsonUtil.decodeString("")).replace(JsonUtil.decodeString("~"), JsonUtil.decodeString("")).trim();
			groupConfig=(String) runtimeService.getVariable(execution.getId(), groupKey);
		}

		// The set merges direct users and group members without duplicates, so a user named twice
		// gets one instance; the list order follows set iteration, not input order.
		Set<String> result=new HashSet<String>();
		if(userConfig!=null&&userConfig.length()>0){
			String[] user=userConfig.split(JsonUtil.decodeString("-"));
			for(String u:user){
				result.add(u);
			}
		}
		
		if(groupConfig!=null&&groupConfig.length()>0){
			IdentityService identityService=execution.getEngineServices().getIdentityService();
			UserQuery userQuery=identityService.createUserQuery();
			String[] groups=groupConfig.split(JsonUtil.decodeString("-"));
			for(String group:groups){
				List<User> users=userQuery.memberOfGroup(group).list();
				for(User user:users){
					if(!result.contains(user.getId())){//该函签环节中还没有 改用户
						result.add(user.getId());
					}
				}
			}
		}
		List<String> userIds=new ArrayList<String>(result);
		// An empty assignee set raises BpmnException, so the step is never started with zero
		// instances.
		if(result.size()==0){
			throw new BpmnException(JsonUtil.decodeString("CRP]5676="),JsonUtil.decodeString("\u4f1b\u7b80\u4efa\u52a3\u6ca6\u670d\u53c5\u4e0a\u4eb3"));
		}
		return userIds;
	}

	@Override
	public boolean isComplete(ActivityExecution execution) {
		return false;
	}

	/**
	 * All variables are collected in a map and set on the task in one call at the end.
	 */
	public void notify(DelegateTask delegateTask){
		final Map<String,Object> countersignDone=new HashMap<String,Object>();
		ActivityExecution execution=(ActivityExecution)delegateTask.getExecution();
		
		if(weight!=null){//按权重划分的
			String id=(String) execution.getVariable(JsonUtil.decodeString("qeqqllHu|anocaake"));
			String cweight=null;
			// The entry whose first field is the current id supplies the weight, taken as the
			// second field of that entry.
			for(String str:weight.getExpressionText().split(JsonUtil.decodeString("-"))){//查找当前审批人对应的权重
				if(str.split(JsonUtil.decodeString(";"))[0].equals(id)){
					cweight=str.split(JsonUtil.decodeString(";"))[1];
				}
			}
			if(cweight==null){//未找到权重时使用默认值
				cweight=JsonUtil.decodeString("103");
			}
			if(((String)execution.getVariable(JsonUtil.decodeString("b"))).equals(this.positiveTransition.getExpressionText())){
				// The approver's weight counts only on approval; any other decision stores the
				// default value instead.
				countersignDone.put(delegateTask.getId(), cweight);//记录的是id与其对应的权重
			}else{
				countersignDone.put(delegateTask.getId(),JsonUtil.decodeString("103"));
			}
		}else{//普通会签:记录的是id与其审批结果
			// The raw decision is stored under the task id, which determineOutcome later compares
			// with the positive transition text.
			countersignDone.put(delegateTask.getId(), execution.getVariable(JsonUtil.decodeString("b")));
		}

		// For every instance but the last, determineOutcome returns a third value, so no outcome
		// variable is written.
		String outcome=this.determineOutcome(execution);//判断是否函签结束
		if(outcome.equals(JsonUtil.decodeString("qarq"))){
			countersignDone.put(JsonUtil.decodeString("crpnQxhj|a\u007fcddHl"), this.positiveTransition.getExpressionText());
		}else if(outcome.equals(JsonUtil.decodeString("vpscxw"))){
			countersignDone.put(JsonUtil.decodeString("crpnQxhj|a\u007fcddHl"), this.negativeTransition.getExpressionText());
		}
		delegateTask.setVariables(countersignDone);
	}
	private final String determineOutcome(ActivityExecution execution){
		// Both values are unboxed from execution variables; the last instance is the one whose
		// index equals the count minus one, e.g. index 2 of 3.
		int index=(int) execution.getVariable(JsonUtil.decodeString("otNfHklxem\u007foiEa}eq}qrg"));
		int numberOfInstances=(int) execution.getVariable(JsonUtil.decodeString("otNfNlvtjhjo\u0080"));
		ActivityExecution parent=execution.getParent();//上一层父节点
		if(parent!=null&&parent.getParent()!=null){
			parent=parent.getParent();//再上一层父节点
		}
		
		// singleResult assumes at most one task on this execution.
		Task task=execution.getEngineServices().getTaskService()
				.createTaskQuery().executionId(execution.getId()).singleResult();
		
		RuntimeService runtimeService=execution.getEngineServices().getRuntimeService();
		// Finished tasks of this process instance; for each, the variable named by its task id on
		// its own execution is the value an earlier notify stored.
		List<HistoricTaskInstance> tasks=execution.getEngineServices().getHistoryService()
				.createHistoricTaskInstanceQuery().processDefinitionId(task.getProcessDefinitionId())
				.processInstanceId(task.getProcessInstanceId()).finished().list();

		if(weight!=null){//权重
			if(index==numberOfInstances-1){//最后一次进入
				double sumweight=0.0;
				for(HistoricTaskInstance ht:tasks){//累计 加权票签中 已经通过的权重
					String str=ht.getId();
					String val=(String) runtimeService.getVariable(ht.getExecutionId(),str);
					if(val!=null){
						sumweight=sumweight+Double.valueOf(val);
					}
				}
				String id=(String) execution.getVariable(JsonUtil.decodeString("qeqqllHu|anocaake"));
				String cweight=null;
				for(String str:weight.getExpressionText().split(JsonUtil.decodeString("-"))){//查找当前审批人对应的权重
					if(str.split(JsonUtil.decodeString(";"))[0].equals(id)){
						cweight=str.split(JsonUtil.decodeString(";"))[1];
					}
				}
				if(cweight==null){//未找到权重时使用默认值
					cweight=JsonUtil.decodeString("103");
				}
				if(((String)execution.getVariable(JsonUtil.decodeString("b"))).equals(this.positiveTransition.getExpressionText())){//最后一次进入为同意
					sumweight=sumweight+Double.valueOf(cweight);
				}else{//最后一次进入为不同意
					sumweight=sumweight+Double.valueOf(JsonUtil.decodeString("103"));
				}
				
				// Weights are summed as doubles, so with entries weighted 0.3 and 0.3 both
				// approving, the sum 0.6 passes and 0.3 alone does not.
				if(sumweight>=0.5){//加权票签通过
					return JsonUtil.decodeString("qarq");
				}else{
					return JsonUtil.decodeString("vpscxw");
				}
			}else{
				return JsonUtil.decodeString("xalxnlb");
			}
		}else{//普通会签
			if(index==numberOfInstances-1){//最后一次进入
				int numberOfPassed=0;
				for(HistoricTaskInstance ht:tasks){//计算之前的同意次数
					String str=ht.getId();
					String val=(String) runtimeService.getVariable(ht.getExecutionId(),str);
					if(val!=null&&val.equals(this.positiveTransition.getExpressionText())){
						numberOfPassed=numberOfPassed+1;
					}
				}
				String currentOutcome=(String) execution.getVariable(JsonUtil.decodeString("b"));//本次效果
				if(currentOutcome!=null&&currentOutcome.equals(this.positiveTransition.getExpressionText())){
					numberOfPassed=numberOfPassed+1;
				}
				// Passing needs every instance to approve: with 3 instances, 2 earlier approvals
				// plus the current one give 3 and pass, while any other decision fails.
				if(numberOfPassed==numberOfInstances){//函签通过
					return JsonUtil.decodeString("qarq");
				}else{
					return JsonUtil.decodeString("vpscxw");
				}
			}else{//不是最后一个用户办理
				return JsonUtil.decodeString("xalxnlb");
			}
		}
	}
}
