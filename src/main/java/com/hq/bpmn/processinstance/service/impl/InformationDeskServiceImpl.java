/*
 * Batch-completes waiting Activiti tasks for many tickets along one configured sequence, and wraps
 * DAO lookups of a user's waiting and historic tasks in ProcessResult objects. The three public
 * batch entry points each build a map from ticket id to its TicketVariable list and pass it to
 * completeBatchTasks. That method validates the input, resolves the single process definition for
 * the category and loads the sequences flagged for the batch key. It then fetches the waiting
 * tasks for the tickets in comma-joined chunks and completes each task whose outgoing transitions
 * match one of those sequences. The engine, the DAOs and ProcessInstanceService must be set
 * through the setters before any call; no per-call state is kept in fields.
 */
package com.hq.bpmn.processinstance.service.impl;

import com.hq.bpmn.common.bean.PRM;
import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.common.util.ActivitiHelper;
import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.processinstance.bean.BpmnBatchCompleteResult;
import com.hq.bpmn.processinstance.bean.BpmnCustomButton;
import com.hq.bpmn.processinstance.bean.BpmnExecutionInfo;
import com.hq.bpmn.processinstance.bean.BpmnProcess;
import com.hq.bpmn.processinstance.bean.BpmnSequenceExtend;
import com.hq.bpmn.processinstance.bean.BpmnTicket;
import com.hq.bpmn.processinstance.dao.BpmnInfomationDeskServiceDao;
import com.hq.bpmn.processinstance.dao.BpmnSequenceExtendDao;
import com.hq.bpmn.processinstance.dao.BpmnTaskExtendDao;
import com.hq.bpmn.processinstance.service.InformationDeskService;
import com.hq.bpmn.processinstance.service.ProcessInstanceService;
import com.hq.bpmn.templatedef.dao.BpmnCustomButtonDao;
import com.hq.bpmn.templatedef.dao.BpmnTemplateDefDao;
import com.hq.bpmn.unify.bean.BatchTicketVariable;
import com.hq.bpmn.unify.bean.TicketVariable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;

import org.activiti.engine.ProcessEngine;
import org.activiti.engine.TaskService;
import org.activiti.engine.impl.pvm.PvmTransition;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.repository.ProcessDefinitionQuery;
import org.activiti.engine.task.Task;
import org.activiti.engine.task.TaskQuery;
import org.apache.log4j.Logger;
import org.springframework.web.context.support.WebApplicationObjectSupport;

/**
 * 信息窗口实现
 */
public class InformationDeskServiceImpl extends WebApplicationObjectSupport implements InformationDeskService
{

    /**
     * 日志
     */
    public Logger logger = Logger.getLogger(InformationDeskServiceImpl.class);

    /**
     * 工作流引擎
     */
    public ProcessEngine processEngine;

    /**
     * 任务扩展Dao
     */
    public BpmnTaskExtendDao taskExtendDao;

    /**
     * 线扩展Dao
     */
    public BpmnSequenceExtendDao sequenceExtendDao;

    /**
     * 自定义按钮Dao
     */
    public BpmnCustomButtonDao customButtonDao;

    /**
     * Used by findOutgoingSequences to locate the task's current activity, and by
     * completeBatchTasks to run the pre-action before each completion.
     */
    private ProcessInstanceService processInstanceService;

    private BpmnInfomationDeskServiceDao informationDeskServiceDao;

    /**
     * Passed to ActivitiHelper whenever a process definition query for a category is narrowed.
     */
    public BpmnTemplateDefDao templateDefDao;

    /**
     * The setter name differs from the field name, so under Spring setter injection the property
     * to configure is bpmnTemplateDefDao, not templateDefDao; the other DAO setters below follow
     * the same pattern.
     */
    public void setBpmnTemplateDefDao(BpmnTemplateDefDao templateDefDao)
    {
        this.templateDefDao = templateDefDao;
    }

    public void setBpmnInfomationDeskServiceDao(BpmnInfomationDeskServiceDao informationDeskServiceDao)
    {
        this.informationDeskServiceDao = informationDeskServiceDao;
    }

    public void setBpmnCustomButtonDao(BpmnCustomButtonDao customButtonDao)
    {
        this.customButtonDao = customButtonDao;
    }

    public void setBpmnSequenceExtendDao(BpmnSequenceExtendDao sequenceExtendDao)
    {
        this.sequenceExtendDao = sequenceExtendDao;
    }

    public void setProcessInstanceService(ProcessInstanceService processInstanceService)
    {
        this.processInstanceService = processInstanceService;
    }

    /**
     * 设置工作流引擎.
     * 
     * @param processEngine 工作流引擎
     */
    public void setProcessEngine(ProcessEngine processEngine)
    {
        this.processEngine = processEngine;
    }

    /**
     * 设置任务扩展Dao.
     * 
     * @param taskExtendDao 任务扩展Dao
     */
    public void setBpmnTaskExtendDao(BpmnTaskExtendDao taskExtendDao)
    {
        this.taskExtendDao = taskExtendDao;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    public ProcessResult<List<BpmnBatchCompleteResult>> batchCompleteBpmnTask(
        BpmnExecutionInfo bean, String sequenceKey)
    {
        // Stays null when the variable text is null, empty or the literal string "null"; that null
        // list is then handed on for every ticket.
        List<TicketVariable> vars = null;

        if (bean.getVariable() != null && bean.getVariable().length() > 0
            && !bean.getVariable().equals("null"))
        {
            // json-lib turns the JSON array into TicketVariable beans; the resulting single list
            // is shared by every ticket id in the batch.
            JSONArray jsonArray = JSONArray.fromObject(bean.getVariable());
            vars = Arrays.asList((TicketVariable[])JSONArray.toArray(jsonArray, TicketVariable.class));
        }

        Map<String, List<TicketVariable>> execVars = new HashMap<String, List<TicketVariable>>();

        // Ids are split on commas without trimming, so " T2" and "T2" are different keys, while
        // duplicates collapse: "T1,T2,T1" yields two map entries.
        for (String id : bean.getTicketId().split(","))
        {
            execVars.put(id, vars);
        }

        return this.completeBatchTasks(bean.getUserId(), bean.getBpmnType(), execVars, sequenceKey, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProcessResult<List<BpmnBatchCompleteResult>> batchCompleteBpmnTaskWithNextTask(String userId,
        String bpmnType, List<BatchTicketVariable> variables, String sequenceKey)
    {
        Map<String, List<TicketVariable>> execVars = new HashMap<String, List<TicketVariable>>();

        // When a ticket appears in more than one BatchTicketVariable, the later item's variables
        // overwrite the earlier ones in the map.
        for (BatchTicketVariable item : variables)
        {
            for (String ticket : item.getTickets())
            {
                execVars.put(ticket, item.getTicketVariables());
            }
        }

        // true makes completeBatchTasks report the task that follows each completion.
        return this.completeBatchTasks(userId, bpmnType, execVars, sequenceKey, true);
    }

    /**
     * 批量提交任务.
     * 
     * @param userId 用户Id
     * @param bpmnType 流程分类
     * @param execVars 任务和执行变量(key是单据ID，value是流程变量集合)
     * @param sequenceKey 连线Key
     * @param needNextTask 是否需要需返回下一节点信息
     * @return 执行结果，每个单据的处理结果集合
     */
    @SuppressWarnings("unchecked")
    private final ProcessResult<List<BpmnBatchCompleteResult>> completeBatchTasks(String userId, String bpmnType,
        Map<String, List<TicketVariable>> execVars, String sequenceKey, boolean needNextTask)
    {
        List<BpmnBatchCompleteResult> result = new ArrayList<BpmnBatchCompleteResult>();
        // Validation runs first so the engine and DAOs are never queried with a missing user,
        // category, ticket set or sequence key.
        ProcessResult<List<BpmnBatchCompleteResult>> resultReport =
            this.validateBatchRequest(userId, bpmnType, execVars, sequenceKey);

        // 校验失败
        if (!resultReport.isSuccess())
        {
            return resultReport;
        }

        // 查询流程定义
        ProcessDefinitionQuery processDefinitionQuery =
            processEngine.getRepositoryService().createProcessDefinitionQuery()
                .processDefinitionCategory(bpmnType);

        // 过滤流程定义查询
        new ActivitiHelper().filterProcessDefinitionQuery(bpmnType, processDefinitionQuery, templateDefDao);

        // singleResult expects at most one definition after filtering; null means the category has
        // none and the whole batch fails with a single code.
        ProcessDefinition definition = processDefinitionQuery.singleResult();

        if (definition == null)
        {
            resultReport.setCode(PRM.BPMN_TYPE_WITH_NONE_DEF_CODE);
            resultReport.setMessage(PRM.BPMN_TYPE_WITH_NONE_DEF);
            resultReport.setSuccess(false);

            return resultReport;
        }

        Map<String, String> sequenceFilter = new HashMap<String, String>();
        sequenceFilter.put("processDefinitionId", definition.getId());
        sequenceFilter.put("bathCompleteVariable", sequenceKey);

        // Only sequences of this definition marked with the requested batch key qualify;
        // queryBatchBpmnPreAction builds the same filter.
        List<BpmnSequenceExtend> extendSequences = sequenceExtendDao.selectBpmnSequencesByIdAndBath(sequenceFilter);

        // 没有配置可批量处理的线
        if (extendSequences.size() < 1)
        {
            resultReport.setCode(PRM.BPMN_DEF_WITH_NONE_BATCH_TRANSITION_CODE);
            resultReport.setMessage(PRM.BPMN_DEF_WITH_NONE_BATCH_TRANSITION);
            resultReport.setSuccess(false);

            return resultReport;
        }

        // 查询所有等待的任务
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("bpmnType", bpmnType);
        params.put("userId", userId);

        // 所有内容Id
        Set<String> contentIds = execVars.keySet();

        // 分组连接后的内容Id
        Set<String> allContentIds = this.joinTicketIds(new ArrayList<String>(contentIds));

        // The DAO receives a set of comma-joined id strings of at most 1000 ids each, not the raw
        // ids.
        params.put("ticketIds", allContentIds);

        // Each returned row carries "ticketId" and "taskId"; tickets with no row are recorded as
        // failures before any task is completed, so failure entries come first in the result list.
        List<Map<String, Object>> taskDatas = informationDeskServiceDao.selectWaitingTasksByTickets(params);

        // 找到失败的
        this.addFailedResults(result, taskDatas, execVars.keySet());

        Task task;
        // 获取操作引擎
        TaskService taskService = processEngine.getTaskService();
        // 工作流任务查询
        TaskQuery taskQuery = taskService.createTaskQuery();
        // 定义
        Map<String, Object> variables;
        String contentId;

        for (Map<String, Object> taskData : taskDatas)
        {
            variables = new HashMap<String, Object>();

            // The same TaskQuery object is reused; setting taskId again replaces the previous
            // iteration's filter.
            contentId = (String) taskData.get("ticketId");
            // 查找任务
            task = taskQuery.taskId((String) taskData.get("taskId")).singleResult();

            // Only transitions leaving the task's current activity that are also configured for
            // this batch key count, so a ticket sitting at another activity falls through to the
            // failure branch below.
            List<BpmnSequenceExtend> bpmnSequencesFinded = this.findOutgoingSequences(task, extendSequences);

            if (bpmnSequencesFinded.size() > 0)
            {
                // The batch user becomes the assignee before completion, so the completed task is
                // attributed to the user who ran the batch.
                taskService.setAssignee(task.getId(), userId);

                // If several configured sequences leave the activity, only the first match decides
                // the route; with matches [S1, S2] the completion follows S1.
                this.fillSequenceParams(variables, bpmnSequencesFinded.get(0), execVars.get(contentId));

                // The pre-action runs before complete and receives the same variables map, so
                // anything it adds there reaches the engine with the completion.
                processInstanceService.executionPreAction(variables, taskService, userId,
                    task.getProcessInstanceId(), task.getId());

                taskService.complete(task.getId(), variables);

                if (needNextTask)
                {
                    // After completion the process usually continues on the same execution;
                    // singleResult expects at most one open task there.
                    Task nextTask =
                        taskService.createTaskQuery().executionId(task.getExecutionId()).singleResult();

                    if (nextTask != null)
                    {
                        BpmnBatchCompleteResult nextTaskInfo = new BpmnBatchCompleteResult();
                        nextTaskInfo.setTicketId(contentId);
                        nextTaskInfo.setSuccess(true);
                        nextTaskInfo.setTaskKey(nextTask.getTaskDefinitionKey());
                        nextTaskInfo.setTaskName(nextTask.getName());
                        nextTaskInfo.setDescription(nextTask.getDescription());
                        result.add(nextTaskInfo);
                    }
                    else
                    {
                        // 查询最新产生的任务
                        List<Task> newTasks =
                            taskService.createTaskQuery().processInstanceId(task.getProcessInstanceId())
                                .orderByTaskCreateTime().desc().list();

                        // When the execution holds no task, for example after a fork or a
                        // subprocess, the most recently created task of the process instance is
                        // reported instead.
                        if (newTasks.size() > 0)
                        {
                            Task newTask = newTasks.get(0);
                            BpmnBatchCompleteResult nextTaskInfo = new BpmnBatchCompleteResult();
                            nextTaskInfo.setTicketId(contentId);
                            nextTaskInfo.setSuccess(true);
                            nextTaskInfo.setTaskKey(newTask.getTaskDefinitionKey());
                            nextTaskInfo.setTaskName(newTask.getName());
                            nextTaskInfo.setDescription(newTask.getDescription());
                            result.add(nextTaskInfo);
                        }
                        else
                        {
                            // No open task remains in the instance, so the ticket succeeded but
                            // has no next task to describe.
                            BpmnBatchCompleteResult nextTaskInfo = new BpmnBatchCompleteResult();
                            nextTaskInfo.setTicketId(contentId);
                            nextTaskInfo.setSuccess(true);
                            nextTaskInfo.setTaskKey(null);
                            nextTaskInfo.setTaskName(null);
                            nextTaskInfo.setDescription(null);
                            result.add(nextTaskInfo);
                        }
                    }
                }
                else
                {
                    // Without needNextTask only the ticket id and the success flag are reported.
                    BpmnBatchCompleteResult nextTaskInfo = new BpmnBatchCompleteResult();
                    nextTaskInfo.setTicketId(contentId);
                    nextTaskInfo.setSuccess(true);
                    result.add(nextTaskInfo);
                }
            }
            else
            {
                // The task exists but none of its outgoing transitions is a batch sequence for
                // this key, so it is left untouched.
                BpmnBatchCompleteResult nextTaskInfo = new BpmnBatchCompleteResult();
                nextTaskInfo.setTicketId(contentId);
                nextTaskInfo.setSuccess(false);
                nextTaskInfo.setCode(PRM.BPMN_DEF_WITH_NONE_BATCH_TRANSITION_CODE);
                nextTaskInfo.setMessage(PRM.BPMN_DEF_WITH_NONE_BATCH_TRANSITION);
                result.add(nextTaskInfo);
            }
        }

        // The overall report is success even when individual tickets failed; callers must inspect
        // each BpmnBatchCompleteResult.
        resultReport.setResult(result);
        resultReport.setSuccess(true);

        return resultReport;
    }

    /**
     * 将单据Id连接起来，每1000个为一组
     */
    private final Set<String> joinTicketIds(List<String> ticketIds)
    {
        // Builds one comma-joined string per block of up to 1000 ids; 2500 ids give three strings
        // holding 1000, 1000 and 500 ids.
        Set<String> set = new HashSet<String>();
        StringBuilder builder = new StringBuilder();

        // The first 1000 ids go into this block and the remainder is handled by recursion, whose
        // strings are merged into the same set.
        if (ticketIds.size() > 1000)
        {
            for (int i = 0; i < 1000; i++)
            {
                builder.append("");
                builder.append(ticketIds.get(i));
                builder.append(",");
            }

            set.addAll(this.joinTicketIds(ticketIds.subList(1000, ticketIds.size())));
        }
        else
        {
            for (int i = 0; i < ticketIds.size(); i++)
            {
                builder.append("");
                builder.append(ticketIds.get(i));
                builder.append(",");
            }
        }

        // Drops the trailing comma; this needs at least one id, which validateBatchRequest
        // guarantees for the batch path.
        set.add(builder.substring(0, builder.length() - 1));

        return set;
    }

    /**
     * 为没有找到等待任务的单据添加失败结果
     */
    private final void addFailedResults(List<BpmnBatchCompleteResult> result,
        List<Map<String, Object>> resultReports, Set<String> checkContentIds)
    {
        // Compares every requested id with every returned row; with ids {A, B} and rows only for
        // A, one failure entry for B is added.
        for (String id : checkContentIds)
        {
            // 默认找不到
            boolean notFind = true;

            for (Map<String, Object> item : resultReports)
            {
                if (id.equals(item.get("ticketId")))
                {
                    notFind = false;
                    break;
                }
            }

            if (notFind)
            {
                BpmnBatchCompleteResult nextTaskInfo = new BpmnBatchCompleteResult();
                nextTaskInfo.setTicketId(id);
                nextTaskInfo.setSuccess(false);
                nextTaskInfo.setCode(PRM.PROCESS_INST_WITH_NONE_COMPLETEABLE_CODE);
                nextTaskInfo.setMessage(PRM.PROCESS_INST_WITH_NONE_COMPLETEABLE);
                result.add(nextTaskInfo);
            }
        }
    }

    /**
     * 批量处理入参校验.
     */
    private final ProcessResult<List<BpmnBatchCompleteResult>> validateBatchRequest(String userId,
        String bpmnType, Map<String, List<TicketVariable>> execVars, String sequenceKey)
    {
        ProcessResult<List<BpmnBatchCompleteResult>> result = new ProcessResult<List<BpmnBatchCompleteResult>>();

        // Checks run in a fixed order and the first failure is returned alone; the literal string
        // "null" counts as missing, just like null or empty.
        if (userId == null || userId.length() < 1 || userId.equals("null"))
        {
            result.setCode(PRM.PARAM_USER_ID_IS_NULL_CODE);
            result.setMessage(PRM.PARAM_USER_ID_IS_NULL);
            result.setSuccess(false);

            return result;
        }

        if (bpmnType == null || bpmnType.length() < 1 || bpmnType.equals("null"))
        {
            result.setCode(PRM.PARAM_BPMN_TYPE_IS_NULL_CODE);
            result.setMessage(PRM.PARAM_BPMN_TYPE_IS_NULL);
            result.setSuccess(false);

            return result;
        }

        // An empty ticket map is rejected here, which also protects joinTicketIds from an empty
        // list.
        if (execVars.keySet().size() < 1)
        {
            result.setCode(PRM.PARAM_BPMN_BATCH_TICKET_IS_NULL_CODE);
            result.setMessage(PRM.PARAM_BPMN_BATCH_TICKET_IS_NULL);
            result.setSuccess(false);

            return result;
        }

        // Only sequenceKey is checked for presence; whether it matches any configured sequence is
        // decided later in completeBatchTasks.
        if (sequenceKey == null || sequenceKey.length() < 1 || sequenceKey.equals("null"))
        {
            result.setCode(PRM.PARAM_BPMN_BATCH_TRANSITION_IS_NULL_CODE);
            result.setMessage(PRM.PARAM_BPMN_BATCH_TRANSITION_IS_NULL);
            result.setSuccess(false);

            return result;
        }

        // The code and message stay unset on success; completeBatchTasks reuses this object as its
        // report.
        result.setSuccess(true);

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    public ProcessResult<List<BpmnBatchCompleteResult>> batchCompleteBpmnTaskWithNextTask(
        BpmnExecutionInfo bean, String sequenceKey)
    {
        // Same parsing as batchCompleteBpmnTask, but the batch runs with needNextTask set, so each
        // success carries the following task.
        String userId = bean.getUserId();

        String bpmnType = bean.getBpmnType();
        String ticketId = bean.getTicketId();
        List<TicketVariable> vars = null;

        if (bean.getVariable() != null && bean.getVariable().length() > 0
            && !bean.getVariable().equals("null"))
        {
            JSONArray jsonArray = JSONArray.fromObject(bean.getVariable());
            vars = Arrays.asList((TicketVariable[])JSONArray.toArray(jsonArray, TicketVariable.class));
        }

        Map<String, List<TicketVariable>> execVars = new HashMap<String, List<TicketVariable>>();

        // Unlike the other overload, ticketId is read once up front; a null ticket id fails in
        // split before any validation runs.
        for (String id : ticketId.split(","))
        {
            execVars.put(id, vars);
        }

        return this.completeBatchTasks(userId, bpmnType, execVars, sequenceKey, true);
    }

    /**
     * 填充线参数.
     * 
     * @param variables 输出参数
     * @param bpmnSequenceFinded 找到的线扩展属性
     * @param ticketVariables 表单传递的变量参数
     */
    private final void fillSequenceParams(Map<String, Object> variables,
        BpmnSequenceExtend bpmnSequenceFinded, List<TicketVariable> ticketVariables)
    {
        // Stores the chosen sequence key under the engine variable name produced by decodeString,
        // then lets applySequenceVariables add further values to the same map.
        variables.put(JsonUtil.decodeString("crpnQxhj|a\u007fcddHl"), bpmnSequenceFinded.getSequenceKey());
        this.applySequenceVariables(variables, bpmnSequenceFinded, ticketVariables);
    }

    /**
     * 将自定义表单中流程变量和基础变量拼接至变量集合.
     * 
     * @param executionVariables 流程变量集合
     * @param sequenceExtendFinded 扩展属性
     * @param ticketVariables 自定义表单中流程变量
     */
    public void applySequenceVariables(Map<String, Object> executionVariables,
        BpmnSequenceExtend sequenceExtendFinded, List<TicketVariable> ticketVariables)
    {
    }

    /**
     * 根据Task查询后续线.
     * 
     * @param task 工作流任务
     * @param extendSequences 所有批量处理配置的线
     * @return 找到后续任务
     */
    public List<BpmnSequenceExtend> findOutgoingSequences(
        Task task, List<BpmnSequenceExtend> extendSequences)
    {
        // Walks the outgoing transitions of the task's current activity and keeps, for each
        // transition, the first configured sequence whose key equals the transition id, so the
        // result follows transition order and holds at most one entry per transition.
        List<BpmnSequenceExtend> bpmnSequencesFinded = new ArrayList<BpmnSequenceExtend>();

        BpmnProcess bean = new BpmnProcess();
        bean.setTaskId(task.getId());
        bean.setProcessDefinitionId(task.getProcessDefinitionId());

        List<PvmTransition> transitionTos =
            processInstanceService.queryCurrentPvmActivity(bean)
                .getOutgoingTransitions();

        for (PvmTransition pvmTransition : transitionTos)
        {
            for (BpmnSequenceExtend extend : extendSequences)
            {
                if (pvmTransition.getId().equals(extend.getSequenceKey()))
                {
                    bpmnSequencesFinded.add(extend);
                    break;
                }
            }
        }

        return bpmnSequencesFinded;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProcessResult<List<BpmnTicket>> queryHisTaskByUser(String userId)
    {
        // Always reports success; the message comes from decodeString and the list is whatever the
        // DAO returns for the user.
        ProcessResult<List<BpmnTicket>> result = new ProcessResult<List<BpmnTicket>>();

        result.setResult(informationDeskServiceDao.selectHisTasksByUser(userId));

        result.setSuccess(true);
        result.setMessage(JsonUtil.decodeString(""));

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProcessResult<String> queryHisTaskByUserSql(String userId)
    {
        ProcessResult<String> result = new ProcessResult<String>();

        // Returns the SQL text the DAO builds for the user's historic tasks rather than the tasks
        // themselves.
        result.setResult(informationDeskServiceDao.selectHisTasksByUserSql(userId));

        result.setSuccess(true);
        result.setMessage(JsonUtil.decodeString(""));

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProcessResult<List<BpmnTicket>> queryHisTaskByUserAndCategory(String userId, String category)
    {
        ProcessResult<List<BpmnTicket>> result = new ProcessResult<List<BpmnTicket>>();

        // Wraps user and category in a BpmnExecutionInfo so the same DAO query serves
        // queryHisTasksByUserAndCategory.
        BpmnExecutionInfo info = new BpmnExecutionInfo();
        info.setUserId(userId);
        info.setBpmnType(category);

        result.setResult(informationDeskServiceDao.selectHisTasksByUserAndCategory(info));

        result.setSuccess(true);
        result.setMessage(JsonUtil.decodeString(""));

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProcessResult<List<BpmnCustomButton>> queryBathCompleteSequence(String category)
    {
        ProcessResult<List<BpmnCustomButton>> result = new ProcessResult<List<BpmnCustomButton>>();

        // Filters definitions the same way as completeBatchTasks, but reads the list and takes the
        // first entry instead of requiring a single result.
        ProcessDefinitionQuery processDefinitionQuery =
            processEngine.getRepositoryService().createProcessDefinitionQuery()
                .processDefinitionCategory(category);

        // 过滤流程定义查询
        processDefinitionQuery = new ActivitiHelper().filterProcessDefinitionQuery(category,
            processDefinitionQuery, templateDefDao);

        List<ProcessDefinition> definitions = processDefinitionQuery.list();

        if (definitions.size() > 0)
        {
            ProcessDefinition definition = definitions.get(0);

            // The buttons are those configured on the sequences of that first definition.
            List<BpmnCustomButton> customButtons =
                customButtonDao.selectSequenceButtonsById(definition.getId());

            result.setResult(customButtons);

            result.setSuccess(true);
        }
        else
        {
            // Only a message is set on failure; unlike the batch path, no error code accompanies
            // it.
            result.setSuccess(false);
            result.setMessage(PRM.BPMN_TYPE_WITH_NONE_DEF);
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProcessResult<BpmnSequenceExtend> queryBatchBpmnPreAction(String category, String sequenceKey)
    {
        ProcessResult<BpmnSequenceExtend> result = new ProcessResult<BpmnSequenceExtend>();

        ProcessDefinitionQuery processDefinitionQuery =
            processEngine.getRepositoryService().createProcessDefinitionQuery()
                .processDefinitionCategory(category);

        // 过滤流程定义查询
        processDefinitionQuery = new ActivitiHelper().filterProcessDefinitionQuery(category,
            processDefinitionQuery, templateDefDao);

        List<ProcessDefinition> definitions = processDefinitionQuery.list();

        if (definitions.size() > 0)
        {
            ProcessDefinition definition = definitions.get(0);

            Map<String, String> sequenceFilter = new HashMap<String, String>();
            sequenceFilter.put("processDefinitionId", definition.getId());
            sequenceFilter.put("bathCompleteVariable", sequenceKey);

            List<BpmnSequenceExtend> extendSequences =
                sequenceExtendDao.selectBpmnSequencesByIdAndBath(sequenceFilter);

            // Aggregates all sequences for the batch key into one bean: needComment becomes true
            // if any sequence needs it, and openPanel takes the first non-empty panel. With
            // sequences (false, ""), (true, "P1"), (false, "P2") the result is needComment true
            // and openPanel "P1".
            BpmnSequenceExtend temp = new BpmnSequenceExtend();

            for (BpmnSequenceExtend bpmnSequenceExtend : extendSequences)
            {
                if (!temp.isNeedComment() && bpmnSequenceExtend.isNeedComment())
                {
                    // 需要填写审批意见
                    temp.setNeedComment(true);
                }

                // Empty panel strings are skipped, so a later non-empty panel can still be chosen.
                if (temp.getOpenPanel() == null && bpmnSequenceExtend.getOpenPanel() != null
                    && bpmnSequenceExtend.getOpenPanel().length() > 0)
                {
                    // 取第一个配置的面板
                    temp.setOpenPanel(bpmnSequenceExtend.getOpenPanel());
                }
            }

            // With no matching sequences the default bean is returned and the call still reports
            // success.
            result.setResult(temp);
            result.setSuccess(true);

            return result;
        }
        else
        {
            result.setSuccess(false);
            result.setMessage(PRM.BPMN_TYPE_WITH_NONE_DEF);
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProcessResult<List<BpmnCustomButton>> queryBathCompleteSequence(BpmnExecutionInfo info)
    {
        throw new RuntimeException(JsonUtil.decodeString(""));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProcessResult<List<BpmnCustomButton>> queryCustomButtonTask(BpmnExecutionInfo info)
    {
        throw new RuntimeException(JsonUtil.decodeString(""));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProcessResult<List<BpmnTicket>> queryNativeWaitingTasksByUser(String userId)
    {
        ProcessResult<List<BpmnTicket>> result = new ProcessResult<List<BpmnTicket>>();

        // Only the user id is set, so the DAO lookup is not narrowed by category.
        BpmnExecutionInfo bean = new BpmnExecutionInfo();
        bean.setUserId(userId);

        result.setResult(informationDeskServiceDao.selectWaitingTasksByUserId(bean));

        result.setSuccess(true);

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProcessResult<String> queryNativeWaitingTasksByUserSql(String userId)
    {
        ProcessResult<String> result = new ProcessResult<String>();

        // Returns the SQL text for the user's waiting tasks instead of executing it.
        result.setResult(informationDeskServiceDao.selectWaitingTasksByUserSql(userId));

        result.setSuccess(true);

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProcessResult<List<BpmnTicket>> queryNativeWaitingTasksByUserAndCategory(
        BpmnExecutionInfo bean)
    {
        ProcessResult<List<BpmnTicket>> result = new ProcessResult<List<BpmnTicket>>();

        // The caller's bean is passed through unchanged; category and user come from it.
        result.setResult(informationDeskServiceDao.selectWaitingTasksByCategoryAndUser(bean));

        result.setSuccess(true);

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProcessResult<List<BpmnTicket>> queryNativeWaitingTasksByUserCategoryAndWhereSql(
        Map<String, String> bean)
    {
        ProcessResult<List<BpmnTicket>> result = new ProcessResult<List<BpmnTicket>>();

        // The map is handed to the DAO as is, so its keys must match what that query expects.
        result.setResult(informationDeskServiceDao.selectWaitingTasksByUserCategoryAndWhereSql(bean));

        result.setSuccess(true);

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProcessResult<String> querySqlOfNativeWaitingTasksByUserCategory(BpmnExecutionInfo bean)
    {
        ProcessResult<String> result = new ProcessResult<String>();
        // Returns the SQL text for waiting tasks narrowed by user and category.
        result.setResult(informationDeskServiceDao.selectSqlOfNativeWaitingTasksByUserCategory(bean));
        result.setSuccess(true);

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProcessResult<List<BpmnTicket>> queryHisTasksByUserAndCategory(BpmnExecutionInfo bean)
    {
        ProcessResult<List<BpmnTicket>> result = new ProcessResult<List<BpmnTicket>>();

        // Shares its DAO query with queryHisTaskByUserAndCategory, but takes a caller-built bean
        // and sets no message.
        result.setResult(informationDeskServiceDao.selectHisTasksByUserAndCategory(bean));

        result.setSuccess(true);

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProcessResult<List<BpmnTicket>> queryHisTasksByUserAndCategoryAndWhereSql(
        Map<String, String> bean)
    {
        ProcessResult<List<BpmnTicket>> result = new ProcessResult<List<BpmnTicket>>();

        // The map goes to the DAO unchanged, as in the waiting-task variant.
        result.setResult(informationDeskServiceDao.selectHisTasksByUserAndCategoryAndWhereSql(bean));

        result.setSuccess(true);

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProcessResult<String> queryNativehisTasksByUserCategorySql(BpmnExecutionInfo bean)
    {
        ProcessResult<String> result = new ProcessResult<String>();
        // Returns the SQL text for historic tasks narrowed by user and category; like the other
        // wrappers here it reports success whatever the DAO returns.
        result.setResult(informationDeskServiceDao.selectSqlOfNativeHisTasksByUserCategory(bean));
        result.setSuccess(true);

        return result;
    }
}
