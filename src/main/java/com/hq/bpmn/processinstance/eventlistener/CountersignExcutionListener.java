/*
 * Task listener for countersign tasks. Each notify records the current approver's outcome as a
 * task variable keyed by the task id: a weight looked up in the weight JSON, or, without weight,
 * the raw condition value. It then checks completion as (completed count + 1) / total signers
 * against completionConditionSatisfied. When that is met, resolveApproveResult sums weights, or
 * counts passes, over the finished sibling tasks plus the current one and compares the total with
 * approveCondition. A pass or fail result writes the positive or negative transition text into one
 * process variable.
 */
package com.hq.bpmn.processinstance.eventlistener;

import com.hq.bpmn.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.activiti.engine.RuntimeService;
import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.delegate.Expression;
import org.activiti.engine.delegate.TaskListener;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.impl.pvm.PvmActivity;
import org.activiti.engine.impl.pvm.delegate.ActivityExecution;
import org.activiti.engine.runtime.Execution;
import org.activiti.engine.task.Task;

/**
 * 类CountersignExcutionListener.java的实现描述：会签任务监听器
 *
 */
public class CountersignExcutionListener implements TaskListener {

	private static final long serialVersionUID = 1L;
	public static final String PASS = "pass";
	public static final String UNPASS = "unpass";
	public static final String WAITING = "waiting";
	//会签个人审批结果：审批通过的审批分支
	private Expression positiveTransition;
	//会签个人审批结果：审批不通过的审批分支
	private Expression negativeTransition;
	//会签个人条件：会签个人权重值
	private Expression weight;
	//会签完成条件：会签合计值
	private Expression completionConditionSatisfied;
	//会签通过条件：会签通过比例合计值
	private Expression approveCondition;

	public CountersignExcutionListener() {

	}

	public void setApproveCondition(Expression approveCondition){
		this.approveCondition=approveCondition;
	}

	public void setCompletionConditionSatisfied(Expression completionConditionSatisfied) {
		this.completionConditionSatisfied = completionConditionSatisfied;
	}

	public Expression getPositiveTransition() {
		return positiveTransition;
	}

	public Expression getNegativeTransition() {
		return negativeTransition;
	}

	public void setWeight(Expression weight) {
		this.weight = weight;
	}

	public void notify(DelegateTask delegateTask) {
		// The cast is needed because resolveApproveResult and the completion check use
		// ActivityExecution's activity, parent id and engine services.
		ActivityExecution execution = (ActivityExecution) delegateTask.getExecution();
		// 任务审批的结果（与审批通过的审批分支比较）
		String condition = (String) execution.getVariable(JsonUtil.decodeString("b"));
		// 定义变量值Map
		Map<String, String> variables = new HashMap<String, String>();
		/** 处理审批结果条件 */
		// 流程变量
		String wtValue = null;
		// With weight configured the stored value is a number as text; otherwise it is the
		// condition string itself, which resolveApproveResult later compares with the positive
		// transition text.
		if (weight != null) {
			// The value of this process variable is the key looked up in the weight map.
			String weightV = (String) execution.getVariable(JsonUtil.decodeString("qeqqllHu|anocaake"));
			String weightValue = JsonUtil.decodeString("103");
			// The weight expression is a JSON object that maps a variable's value to a weight. If
			// no key matches, weightValue keeps the fallback value.
			Map<String, String> map = (Map<String, String>) JSONObject.fromObject(weight.getExpressionText());
			// Example: with expression text {"A":3,"B":1} and the looked-up value "B", weightValue
			// becomes "1"; String.valueOf turns numeric JSON values into text.
			for (String key : map.keySet()) {
				String value = String.valueOf(map.get(key));
				if (weightV.equals(key)) {
					if (weight == null) {
						weightValue = JsonUtil.decodeString("103");
					} else {
						weightValue = value;
					}
					break;
				}
			}

			// Only an outcome equal to the positive transition text carries the mapped weight; any
			// other outcome records the initial value instead.
			if (condition.equals(positiveTransition.getExpressionText())) {
				wtValue = weightValue;
			} else {
				wtValue = JsonUtil.decodeString("103");
			}
			// Stored under the task id so resolveApproveResult can read it back through each
			// finished historic task's id and execution id.
			delegateTask.setVariable(delegateTask.getId(), wtValue);
		} else {
			wtValue = condition;
			delegateTask.setVariable(delegateTask.getId(), wtValue);
		}

		// 判断会签是否满足完成条件
		if (this.isCompletionConditionMet(execution)) {
			// 判断会签审批结果
			String approveResult = this.resolveApproveResult(execution);
			// Only the two result texts checked here lead to a variable update; any other result
			// leaves the variables unchanged.
			if (approveResult.equals(JsonUtil.decodeString("qarq"))) {
				// Both branches write the same variable name, so the chosen transition text
				// replaces any earlier value.
				variables.put(JsonUtil.decodeString("crpnQxhj|a\u007fcddHl"), positiveTransition.getExpressionText());
				delegateTask.setVariables(variables);
			} else if (approveResult.equals(JsonUtil.decodeString("vpscxw"))) {
				variables.put(JsonUtil.decodeString("crpnQxhj|a\u007fcddHl"), negativeTransition.getExpressionText());
				delegateTask.setVariables(variables);
			}
		}
	}

	/** 
	 * 判断会签审批结果
	 *  1.配置了会签个人权重：已完成任务的权重合计加上本次审批的权重，与会签通过条件比较
	 *  2.否则配置了会签通过条件（通过比例）：
	 *    遍历已完成的审批历史，计算审批通过数/总会签人数之比是否不小于会签通过条件配置
	 */
	private final String resolveApproveResult(final ActivityExecution execution) {
		// The activity id serves as the task definition key in the history query below.
		PvmActivity currentActivity = execution.getActivity();
		// 查询当前审批任务
		Task task = execution.getEngineServices().getTaskService().createTaskQuery().executionId(execution.getId()).singleResult();
		RuntimeService runtimeService = execution.getEngineServices().getRuntimeService();

		// 查询同一父执行下的所有会签执行
		List<Execution> siblingExecutions = runtimeService.createExecutionQuery().parentId(execution.getParentId()).list();

		List<HistoricTaskInstance> finishedInstances = new ArrayList<HistoricTaskInstance>();
		// A sibling counts only if it has a finished historic task of this activity; the current
		// approval is added separately below from the execution variable.
		for (Execution siblingExecution : siblingExecutions) {
			HistoricTaskInstance hti = execution.getEngineServices().getHistoryService()
					.createHistoricTaskInstanceQuery().processDefinitionId(task.getProcessDefinitionId())
					.taskDefinitionKey(currentActivity.getId()).executionId(siblingExecution.getId())
					.processInstanceId(task.getProcessInstanceId()).finished().singleResult();
			if (hti != null) {
				finishedInstances.add(hti);
			}
		}

		// Weight mode: passes when the stored sibling weights plus the current weight reach
		// approveCondition.
		if (weight != null) {
			Double countWeightMoneyValue = 0.0;

			for (HistoricTaskInstance hti : finishedInstances) {
				String varId = hti.getId();
				// Reads the value notify stored under the task id; a sibling with no stored value
				// adds nothing.
				String varValue = (String) runtimeService.getVariable(hti.getExecutionId(), varId);
				if (varValue != null) {
					countWeightMoneyValue += Double.valueOf(varValue);
				}
			}
			// Recomputes the current approver's weight the same way notify does.
			String weightV = (String) execution.getVariable(JsonUtil.decodeString("qeqqllHu|anocaake"));
			String weightValue = JsonUtil.decodeString("103");
			Map<String, String> map = (Map<String, String>) JSONObject.fromObject(weight.getExpressionText());
			for (String key : map.keySet()) {
				String value = String.valueOf(map.get(key));
				if (weightV.equals(key)) {
					if (weight == null) {
						weightValue = JsonUtil.decodeString("103");
					} else {
						weightValue = value;
					}
					break;
				}
			}

			String lastCondition = (String) execution.getVariable(JsonUtil.decodeString("b"));
			Double weightMoneyValue = null;
			if (lastCondition.equals(positiveTransition.getExpressionText())) {
				weightMoneyValue = Double.valueOf(weightValue);
			} else {
				weightMoneyValue = Double.valueOf(JsonUtil.decodeString("103"));
			}
			countWeightMoneyValue += weightMoneyValue;

			// Example: finished siblings stored "2" and "0", the current weight is 3,
			// approveCondition is "5": 5 >= 5, so the pass text is returned.
			if (countWeightMoneyValue >= Double.valueOf(approveCondition.getExpressionText())) {
				return JsonUtil.decodeString("qarq");
			} else {
				return JsonUtil.decodeString("vpscxw");
			}

		} else {
			// 如果会签通过条件有值：通过比例
			if (approveCondition != null) {
				String approveConditionText = approveCondition.getExpressionText();
				// 遍历审批通过的会签实例
				int passCount = 0;
				for (HistoricTaskInstance hti : finishedInstances) {
					String varId = hti.getId();
					String varValue = (String) runtimeService.getVariable(hti.getExecutionId(), varId);
					// Without weight, each sibling's stored value is the raw condition, so a pass
					// is an exact match with the positive transition text.
					if (varValue != null && varValue.equals(positiveTransition.getExpressionText())) {
						passCount++;
					}
				}
				String lastCondition = (String) execution.getVariable(JsonUtil.decodeString("b"));
				if (lastCondition != null && lastCondition.equals(positiveTransition.getExpressionText())) {
					passCount++;
				}

				// 会签通过比例不小于会签通过比例条件配置时审批通过，否则审批不通过
				if ((double) passCount / ((Integer) execution.getVariable(JsonUtil.decodeString("otNfNlvtjhjo\u0080"))) >= Double.valueOf(approveConditionText)) {
					return JsonUtil.decodeString("qarq");
				} else {
					return JsonUtil.decodeString("vpscxw");
				}
			} else {
				// Returned when neither weight nor approveCondition is configured.
				return JsonUtil.decodeString("xalxnlb");
			}
		}

	}

	/**
	 * 判断会签是否满足完成条件
	 * 审批任务完成数+1/总会签人数（每个会签任务的多实例变量）>=完成条件配置
	 */
	private final boolean isCompletionConditionMet(final ActivityExecution execution) {
		// The +1 counts the current task. Example: 2 completed of 4 gives 3/4 = 0.75, which meets
		// a configured "0.75" but not "0.8".
		Double percentage = Double.valueOf(
				(double) ((Integer) execution.getVariable(JsonUtil.decodeString("otNfHklxem\u007foiEa}eq}qrg")) + 1)
						/ ((Integer) execution.getVariable(JsonUtil.decodeString("otNfNlvtjhjo\u0080"))));
		if (percentage >= Double.valueOf(completionConditionSatisfied.getExpressionText())) {
			return true;
		} else {
			return false;
		}
	}

}
