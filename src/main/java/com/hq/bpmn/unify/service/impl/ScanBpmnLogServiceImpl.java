/*
 * Reads a ticket's process history from the Activiti engine and turns it into either a template
 * definition id or drawable node and link maps. queryTemDefIdByTicketIdAndBpmnType walks the
 * process definitions of a category and picks the one that the ticket's running or finished
 * instance uses. It then maps that definition's deployment to a template id through the DAO.
 * queryHistoryPath flattens every historic instance of the ticket in that category into one
 * ordered list of BpmnPath entries, naming the flow between each activity and the next.
 * dynamicSpliceBpmnLogJsonInfo consumes that list and lays the entries out in one of three layouts
 * through the private node and link builders. The engine must be injected before any public method
 * runs, while the DAO is used only when resolving the template id.
 */
package com.hq.bpmn.unify.service.impl;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.processinstance.bean.BpmnExecutionInfo;
import com.hq.bpmn.processinstance.bean.BpmnPath;
import com.hq.bpmn.unify.dao.BpmnScanLogDao;
import com.hq.bpmn.unify.service.ScanBpmnLogService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.activiti.engine.HistoryService;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.history.HistoricActivityInstance;
import org.activiti.engine.history.HistoricActivityInstanceQuery;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.history.HistoricProcessInstanceQuery;
import org.activiti.engine.identity.User;
import org.activiti.engine.identity.UserQuery;
import org.activiti.engine.impl.RepositoryServiceImpl;
import org.activiti.engine.impl.pvm.PvmActivity;
import org.activiti.engine.impl.pvm.PvmTransition;
import org.activiti.engine.impl.pvm.ReadOnlyProcessDefinition;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.runtime.ProcessInstanceQuery;
import org.activiti.engine.task.Comment;
import org.apache.commons.lang.ObjectUtils;

/**
 * 流程各种显示相关实现
 */
public class ScanBpmnLogServiceImpl implements ScanBpmnLogService {

	
    /**
     * 流程引擎
     */
    private ProcessEngine processEngine;

    /**
     * 流程扫描日志表DAO
     */
    private BpmnScanLogDao bpmnScanLogDao;
    
    

    /**
     * Setter injection. All three public methods dereference processEngine, directly or through
     * queryHistoryPath, so it has to be set before the first call.
     */
    public void setProcessEngine(ProcessEngine processEngine) {
        this.processEngine = processEngine;
    }

    /**
     * Only queryTemDefIdByTicketIdAndBpmnType reads the DAO, to turn a deployment id into the
     * template definition id it returns.
     */
    public void setBpmnScanLogDao(BpmnScanLogDao bpmnScanLogDao) {
        this.bpmnScanLogDao = bpmnScanLogDao;
    }

    /**
     * 根据流程工单id与业务类型查询流程模板定义id
     *
     * @param executionInfo 流程执行信息
     * @return 流程模板定义id
     */
    @Override
    public String queryTemDefIdByTicketIdAndBpmnType(BpmnExecutionInfo executionInfo) {
        // Stays empty when the definition looked up for a found instance is null, or when the
        // latest-version fallback finds no definition either.
        String result = ""; // 流程定义返回信息

        RepositoryService rs = processEngine.getRepositoryService();
        HistoryService hs = processEngine.getHistoryService();
        RuntimeService runtimeService = processEngine.getRuntimeService();
        
        // One query object serves the whole loop. The ticket's business key is set on it once, and
        // each pass only replaces the definition id filter before calling list().
        ProcessInstanceQuery processInstanceQuery = runtimeService.createProcessInstanceQuery();
        
        
        
        List<ProcessDefinition> list = processEngine.getRepositoryService().createProcessDefinitionQuery().processDefinitionCategory(executionInfo.getBpmnType()).list();
        // An empty list skips the loop entirely, so the method returns the initial empty value
        // rather than trying the latest-version fallback.
        if (list == null) {
            return "";
        }
        
        processInstanceQuery.processInstanceBusinessKey(executionInfo.getTicketId());
        
        HistoricProcessInstanceQuery processInstanceQueryHis = hs.createHistoricProcessInstanceQuery().processInstanceBusinessKey(executionInfo.getTicketId());
        
        // index counts the definitions under which the ticket has neither a running nor a historic
        // instance. Any definition that has an instance ends the loop, so reaching list.size()
        // means none had one. Example: with three definitions and no instance anywhere, index
        // reaches 3 on the third pass and the category's latest version is used.
        int index  = 0;
        //循环遍历流程图
        for (ProcessDefinition pro : list) {
        	//正在运行
        	// A ticket started more than once under one definition has several instances of it; any
        	// one of them names the same definition, so the first is taken.
        	List<ProcessInstance> runningInstances = processInstanceQuery.processDefinitionId(pro.getId()).list();
        	ProcessInstance runningInstance  = runningInstances.isEmpty() ? null : runningInstances.get(0);
        	
        	List<HistoricProcessInstance> historicInstances = processInstanceQueryHis.processDefinitionId(pro.getId()).list();
        	HistoricProcessInstance historicInstance  = historicInstances.isEmpty() ? null : historicInstances.get(0);
        	
        	// A running instance wins over a finished one under the same definition. Across
        	// definitions, the first one in query order that has any instance decides the result,
        	// because both instance branches break out of the loop.
        	if(runningInstance != null) {
        		ProcessDefinition processDefinition = rs.createProcessDefinitionQuery().processDefinitionId(runningInstance.getProcessDefinitionId()).singleResult();
                if (processDefinition != null) {
                    String deploymentId = processDefinition.getDeploymentId();
                    result = bpmnScanLogDao.queryTemDefIdByDeploymentId(deploymentId);
                }
                break;
        	} else if (historicInstance == null) {
        		index ++;
        		if(index == list.size()) {
        			// A ticket never started under any definition of this category gets the
        			// template of the newest deployed version in the category.
        			ProcessDefinition processDefinition = rs.createProcessDefinitionQuery().processDefinitionCategory(executionInfo.getBpmnType()).latestVersion().singleResult();
                    if (processDefinition != null) {
                        String deploymentId = processDefinition.getDeploymentId();
                        result = bpmnScanLogDao.queryTemDefIdByDeploymentId(deploymentId);
                    }
        		}
        		continue;
        	} 
        	
        	// Reached only when the ticket has a historic instance but no running one under this
        	// definition. The instance's own definition id is used to find the deployment.
        	ProcessDefinition processDefinition = rs.createProcessDefinitionQuery().processDefinitionId(historicInstance.getProcessDefinitionId()).singleResult();
            if (processDefinition != null) {
                String deploymentId = processDefinition.getDeploymentId();
                result = bpmnScanLogDao.queryTemDefIdByDeploymentId(deploymentId);
            }
            break;
        	
        }
        
  
        return result;
    }

    /**
     * 按照流程工单id查询所有数据
     *
     * @param bpmnType 业务类型
     * @param fid 流程工单id
     * @return 流程条转信息集合
     */
    @Override
    public ProcessResult<List<BpmnPath>> queryHistoryPath(String bpmnType,String fid) {
    	BpmnExecutionInfo executionInfo = new BpmnExecutionInfo();
    	executionInfo.setBpmnType(bpmnType);
    	executionInfo.setTicketId(fid);
    	
        ProcessResult<List<BpmnPath>> result = new ProcessResult<>();

        List<BpmnPath> bpmnPaths = new ArrayList<BpmnPath>();

        // The cast is needed for getDeployedProcessDefinition, which supplies the activity graph
        // that findTransition searches.
        RepositoryServiceImpl repositoryService = (RepositoryServiceImpl) processEngine.getRepositoryService();
        
        List<ProcessDefinition> list = repositoryService.createProcessDefinitionQuery().processDefinitionCategory(executionInfo.getBpmnType()).list();
                	
        // One user query serves every assignee lookup. Each call replaces the user id filter
        // before singleResult().
        UserQuery userQuery = processEngine.getIdentityService().createUserQuery();
        HistoryService historyService = processEngine.getHistoryService();
        HistoricProcessInstanceQuery orderByProcessInstanceStartTime = historyService.createHistoricProcessInstanceQuery().processInstanceBusinessKey(executionInfo.getTicketId());
        
        HistoricActivityInstanceQuery historicActivityInstanceQuery = historyService.createHistoricActivityInstanceQuery();
        
        
        //1.循环遍历流程图
        for (ProcessDefinition pro : list) {

	        // Instances come oldest first, and their activities are appended in that order. A
	        // ticket that ran more than once therefore yields one list holding every run back to
	        // back.
	        List<HistoricProcessInstance> instances  = orderByProcessInstanceStartTime.processDefinitionId(pro.getId()).orderByProcessInstanceStartTime().asc().list();
	        
	        if(instances.size() ==0) {
	        	 continue;
	        }
	        
	        // Loaded once per definition and shared by all of that definition's instances for the
	        // transition lookups below.
	        ReadOnlyProcessDefinition deployedProcessDefinition = repositoryService.getDeployedProcessDefinition(pro.getId());
	        
	        for(HistoricProcessInstance historicProcessInstance:instances) {
	        	// Activities are sorted by start time, then end time, then id. Consecutive entries in this
	        	// order are treated as source and target when the connecting transition is looked
	        	// up below.
	        	List<HistoricActivityInstance> historicActivityInstances = historicActivityInstanceQuery.processInstanceId(historicProcessInstance.getId()).
	        			orderByHistoricActivityInstanceStartTime().
	        			asc().
	        			orderByHistoricActivityInstanceEndTime().
	        			asc().
	        			orderByHistoricActivityInstanceId().
	        			asc().
	        			list();
	
	            
	             // Each entry's flow name and key come from the transition between it and the next
	             // activity of the same instance. The last activity of each instance gets neither,
	             // so in the concatenated list the entry just before a new run carries no sequence
	             // key.
	             for (int i = 0; i < historicActivityInstances.size(); i++) {
	                 HistoricActivityInstance activity = historicActivityInstances.get(i); // 当前节点
	                 BpmnPath path = createBpmnPath(activity);
	
	                 // 开始节点,代理人是创建流程的用户
	                 if (JsonUtil.decodeString("tvdrqAqcg~").equals(activity.getActivityType())) {
	                     HistoricProcessInstance processInstance = processEngine.getHistoryService().createHistoricProcessInstanceQuery().
	                             processInstanceId(activity.getProcessInstanceId()).singleResult();
	                     path.setAssignee(processInstance.getStartUserId());
	                 }
	
	                 // 代理人姓名
	                 if (path.getAssignee() != null) {
	                     // Only the user's first name is used. An unknown id leaves the name null,
	                     // and dynamicSpliceBpmnLogJsonInfo then labels the link with the flow
	                     // name alone.
	                     User user = userQuery.userId(path.getAssignee()).singleResult();
	                     if (user != null) {
	                         path.setAssigneeName(user.getFirstName());
	                     }
	                 }
	                 if (i != historicActivityInstances.size() - 1) { // 最后一个节点没有连线,即路径名称为空
	                     HistoricActivityInstance activity2 = historicActivityInstances.get(i + 1); // 下一个节点
	
	                     // Returns null when the two consecutive activities are not directly
	                     // connected in the model, for example activities from parallel branches
	                     // ordered by start time. In that case the name and key stay unset.
	                     PvmTransition pvmTransition = findTransition(activity, activity2, deployedProcessDefinition);
	                     if (pvmTransition != null) {
	                         // A flow without a name gets the empty text.
	                         path.setSequenceName(ObjectUtils.toString(pvmTransition.getProperty(JsonUtil.decodeString("oapg"))));
	                         path.setSequenceKey(pvmTransition.getId());
	                     }
	                 }
	                 bpmnPaths.add(path);
	             }
	        }
        }
        // Success is set unconditionally. When no definition or instance matches, the caller gets
        // an empty list rather than a failure.
        result.setResult(bpmnPaths);
        result.setSuccess(true);

        return result;
    }

    /**
     * 动态拼接流程可视化json数据
     *
     * @param fid       流程工单id
     * @param bpmnType  业务类型
     * @param mode      显示模式
     * @param groupSize 每行显示个数
     * @param startX    起始x坐标
     * @param startY    起始y坐标
     * @return 动态拼接流程可视化json数据
     */
    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Map<String, Map<String, Object>>> dynamicSpliceBpmnLogJsonInfo(String fid, String bpmnType,String mode,
                                                                                      String groupSize, String startX, String startY) {
        int intGroupSize = 2; // 每行显示个数(默认2个)
        // The default of 2 is kept when groupSize equals one of the three decoded values. Any
        // other value is parsed: a non-numeric one throws NumberFormatException, and zero leads to
        // an ArithmeticException in the wrapping layouts once count is above it.
        if (!JsonUtil.decodeString("ouop").equals(groupSize) && !JsonUtil.decodeString("2").equals(groupSize) && !JsonUtil.decodeString("").equals(groupSize)) {
            intGroupSize = Integer.parseInt(groupSize);
        }
        // The start coordinates have no default. A null or non-numeric value makes parseInt throw
        // NumberFormatException.
        int intStartX = Integer.parseInt(startX);
        int intStartY = Integer.parseInt(startY);

        /* nodeId:key,value(节点) */
        Map<String, Map<String, Object>> nodes = new HashMap<>();
        /* linkId:key,value(流向) */
        Map<String, Map<String, Object>> links = new HashMap<>();

        Map<String, Map<String, Map<String, Object>>> result = new HashMap<>(); // 结果集
        // The layout depends on this list's order, because every entry is linked to the entry at
        // the next index. An empty list leaves both maps empty.
        ProcessResult<List<BpmnPath>> processResult = queryHistoryPath(bpmnType,fid);
        List<BpmnPath> bpmnPaths = processResult.getResult(); // 流程条转信息集合

        int count = 0; // 长度
        for (int i = 0, len = bpmnPaths.size(); i < len; i++) {
            // count is the number of entries that will become nodes. Entries carrying this marker
            // are merged into a neighbouring link and never take a place in a row, so the row-fit
            // checks of the two wrapping layouts compare against drawable nodes only.
            if (!bpmnPaths.get(i).getTaskKey().contains(JsonUtil.decodeString("fzbprwprnol\u0080j{pw"))) {
                count += 1;
            }
        }


        // One pass per entry. The three mode checks run one after another within an iteration.
        // When a wrapping layout falls back, it rewrites mode and sets i to -1, so the following
        // iteration starts at index 0 in the single-row branch.
        for (int i = 0, len = bpmnPaths.size(); i < len; i++) {
            if (JsonUtil.decodeString("1").equals(mode)) { // 1:按分页显示流程图
                if (i == 0) { // 开始节点
                    // Entry 0 always becomes the start-type node whatever its key. Its link label
                    // is the assignee name, or the empty text when null, followed by a fixed
                    // decoded suffix.
                    Map<String, Object> node = buildTaskNode(JsonUtil.decodeString("TvdrqAqcg~"), intStartX, intStartY, bpmnPaths.get(i).getTaskName(),
                            bpmnPaths.get(i).getStartTime(), bpmnPaths.get(i).getEndTime(), bpmnPaths.get(i).getComment());
                    // Node keys are the task key, separator and list index, and links reference
                    // nodes in exactly this form. The index keeps keys unique when an activity is
                    // visited more than once or when several instances are concatenated. Link keys
                    // use the same suffix, so a null or repeated sequence key still yields
                    // a distinct entry.
                    nodes.put(bpmnPaths.get(i).getTaskKey() + JsonUtil.decodeString("`") + i, node);
                    // 流向
                    Map<String, Object> link = buildFlowLink(JsonUtil.decodeString("tn"), bpmnPaths.get(i).getTaskKey() + JsonUtil.decodeString("`") + i,
                            bpmnPaths.get(i + 1).getTaskKey() + JsonUtil.decodeString("`") + (i + 1), ObjectUtils.toString(bpmnPaths.get(i).getAssigneeName()) + JsonUtil.decodeString("\u521c\u5efc"));
                    links.put(bpmnPaths.get(i).getSequenceKey() + JsonUtil.decodeString("`") + i, link);
                    // y never changes in this layout, so all nodes share one row. The start node
                    // advances x by 140, each drawn middle entry by 205, and marker entries do not
                    // move x.
                    intStartX += 140;
                } else if (i > 0 && i < len - 1) { // 中间节点
                    // An entry whose key holds the marker counted out above gets no node.
                    // Instead, the link stored by the nearest earlier entry without the marker
                    // (the start entry or a drawn middle entry, under its sequence key, separator
                    // and index j) is re-pointed to the next entry, so the drawing passes over
                    // this entry and over any marker entries just before it.
                    if (bpmnPaths.get(i).getTaskKey().contains(JsonUtil.decodeString("fzbprwprnol\u0080j{pw"))) {
                        int j = i - 1;
                        while (j > 0 && bpmnPaths.get(j).getTaskKey().contains(JsonUtil.decodeString("fzbprwprnol\u0080j{pw"))) {
                            j--;
                        }
                        Map<String, Object> link = links.get(bpmnPaths.get(j).getSequenceKey() + JsonUtil.decodeString("`") + j);
                        // This is the same key buildFlowLink uses for the target id, so only the
                        // link's end changes. Its source and label stay those of entry j.
                        link.put(JsonUtil.decodeString("uo"), bpmnPaths.get(i + 1).getTaskKey() + JsonUtil.decodeString("`") + (i + 1));
                        links.put(bpmnPaths.get(j).getSequenceKey() + JsonUtil.decodeString("`") + j, link);
                    } else {
                        Map<String, Object> node = buildTaskNode(JsonUtil.decodeString("VshrQevm"), intStartX, intStartY,
                                bpmnPaths.get(i).getTaskName(), bpmnPaths.get(i).getStartTime(), bpmnPaths.get(i).getEndTime(), bpmnPaths.get(i).getComment());
                        nodes.put(bpmnPaths.get(i).getTaskKey() + JsonUtil.decodeString("`") + i, node);
                        String seqName = ""; // 线名称
                        // The label is the assignee name followed by the flow name. With no
                        // assignee name only the flow name is used, and it can itself be null when
                        // no transition was found.
                        if (bpmnPaths.get(i).getAssigneeName() == null) {
                            seqName = bpmnPaths.get(i).getSequenceName();
                        } else {
                            seqName = bpmnPaths.get(i).getAssigneeName() + bpmnPaths.get(i).getSequenceName();
                        }
                        // 流向
                        Map<String, Object> link = buildFlowLink(JsonUtil.decodeString("tn"), bpmnPaths.get(i).getTaskKey() + JsonUtil.decodeString("`") + i,
                                bpmnPaths.get(i + 1).getTaskKey() + JsonUtil.decodeString("`") + (i + 1), seqName);
                        links.put(bpmnPaths.get(i).getSequenceKey() + JsonUtil.decodeString("`") + i, link);
                        intStartX += 205;
                    }
                } else if (i == len - 1) { // 结束节点
                    // The last entry never gets a link. Its node type depends on whether its key
                    // contains the decoded end marker.
                    if (bpmnPaths.get(i).getTaskKey().contains(JsonUtil.decodeString("fpggsait"))) {
                        Map<String, Object> node = buildTaskNode(JsonUtil.decodeString("FpgGsait"), intStartX, intStartY,
                                bpmnPaths.get(i).getTaskName(), bpmnPaths.get(i).getStartTime(), bpmnPaths.get(i).getEndTime(), bpmnPaths.get(i).getComment());
                        nodes.put(bpmnPaths.get(i).getTaskKey() + JsonUtil.decodeString("`") + i, node);
                    } else {
                        Map<String, Object> node = buildTaskNode(JsonUtil.decodeString("VshrQevm"), intStartX, intStartY,
                                bpmnPaths.get(i).getTaskName(), bpmnPaths.get(i).getStartTime(), bpmnPaths.get(i).getEndTime(), bpmnPaths.get(i).getComment());
                        nodes.put(bpmnPaths.get(i).getTaskKey() + JsonUtil.decodeString("`") + i, node);
                    }
                }
            }

            if (JsonUtil.decodeString("2").equals(mode)) { // 2:换行顺序流程图
                // 2.1开始节点
                if (intGroupSize >= count) {
                    // All drawable entries fit in one row, so the single-row layout is used
                    // instead. count and the group size never change, so this fires on the first
                    // pass before any node exists. Example: count 2 with group size 2.
                    mode = JsonUtil.decodeString("1");
                    i = -1;
                    continue;
                }
                if (i == 0) {
                    Map<String, Object> node = buildTaskNode(JsonUtil.decodeString("TvdrqAqcg~"), intStartX, intStartY,
                            bpmnPaths.get(i).getTaskName(), bpmnPaths.get(i).getStartTime(), bpmnPaths.get(i).getEndTime(), bpmnPaths.get(i).getComment());
                    nodes.put(bpmnPaths.get(i).getTaskKey() + JsonUtil.decodeString("`") + i, node);
                    Map<String, Object> link = buildFlowLink(JsonUtil.decodeString("tn"), bpmnPaths.get(i).getTaskKey() + JsonUtil.decodeString("`") + i,
                            bpmnPaths.get(i + 1).getTaskKey() + JsonUtil.decodeString("`") + (i + 1), ObjectUtils.toString(bpmnPaths.get(i).getAssigneeName()) + JsonUtil.decodeString("\u521c\u5efc"));
                    links.put(bpmnPaths.get(i).getSequenceKey() + JsonUtil.decodeString("`") + i, link);
                    intStartX += 140;
                    // The extra 65 widens the first gap to the 205 middle-node step. It is skipped
                    // when count / intGroupSize is 1, or when it is exactly 2 with no remainder
                    // and the last entry matches the end-node marker. Example: count 5 with
                    // intGroupSize 2 gives 2 remainder 1, so the step is 205; count 3 gives 1, so
                    // the step stays 140.
                    if (!(count / intGroupSize == 1 || (count / intGroupSize == 2 && count % intGroupSize == 0 && bpmnPaths.get(bpmnPaths.size() - 1).getTaskKey().contains(JsonUtil.decodeString("fpggsait"))))) {
                        intStartX += 65;
                    }
                } else if (i > 0 && i < len - 1) { // 2.1中间节点(2:换行顺序流程图)
                    // Same re-pointing as the single-row layout. nodes.size() does not grow here,
                    // so row breaks below count drawn nodes only.
                    if (bpmnPaths.get(i).getTaskKey().contains(JsonUtil.decodeString("fzbprwprnol\u0080j{pw"))) {
                        int j = i - 1;
                        while (j > 0 && bpmnPaths.get(j).getTaskKey().contains(JsonUtil.decodeString("fzbprwprnol\u0080j{pw"))) {
                            j--;
                        }
                        Map<String, Object> link = links.get(bpmnPaths.get(j).getSequenceKey() + JsonUtil.decodeString("`") + j);
                        link.put(JsonUtil.decodeString("uo"), bpmnPaths.get(i + 1).getTaskKey() + JsonUtil.decodeString("`") + (i + 1));
                        links.put(bpmnPaths.get(j).getSequenceKey() + JsonUtil.decodeString("`") + j, link);
                    } else {
                        Map<String, Object> node = buildTaskNode(JsonUtil.decodeString("VshrQevm"), intStartX, intStartY,
                                bpmnPaths.get(i).getTaskName(), bpmnPaths.get(i).getStartTime(), bpmnPaths.get(i).getEndTime(), bpmnPaths.get(i).getComment());
                        // nodes.size() after this put decides the row. A multiple of the group
                        // size ends a row, and an odd row number means the row ran rightwards.
                        // Example with group size 3: at size 2 x steps right, size 3 ends row one
                        // and drops 100, sizes 4 and 5 step 205 left, size 6 ends row two, and
                        // size 7 steps right again.
                        nodes.put(bpmnPaths.get(i).getTaskKey() + JsonUtil.decodeString("`") + i, node);
                        String seqName = ""; // 线名称
                        if (bpmnPaths.get(i).getAssigneeName() == null) {
                            seqName = bpmnPaths.get(i).getSequenceName();
                        } else {
                            seqName = bpmnPaths.get(i).getAssigneeName() + bpmnPaths.get(i).getSequenceName();
                        }
                        // 处理节点向下偏移
                        if (nodes.size() % intGroupSize == 0 && (nodes.size() / intGroupSize) % 2 != 0) { // 第一行向右偏移
                            // 流向
                            Map<String, Object> link = buildOffsetFlowLink(JsonUtil.decodeString("mt"), bpmnPaths.get(i).getTaskKey() + JsonUtil.decodeString("`") + i,
                                    bpmnPaths.get(i + 1).getTaskKey() + JsonUtil.decodeString("`") + (i + 1), seqName, intStartX + 120);
                            // On a row that ran rightwards, the bent link's turn point is 120 past
                            // this node's x. On a leftward row it is x minus 15. Bent links also
                            // use a different type from straight ones.
                            links.put(bpmnPaths.get(i).getSequenceKey() + JsonUtil.decodeString("`") + i, link);
                            if (bpmnPaths.get(i + 1).getTaskKey().contains(JsonUtil.decodeString("fpggsait"))) {
                                // An end node that follows a row break is placed 65 further right
                                // than the column it drops into.
                                intStartX += 65;
                            }
                            // x is left unchanged, so the next node sits directly under this one
                            // in the next row.
                            intStartY += 100;
                        } else if (nodes.size() % intGroupSize == 0 && (nodes.size() / intGroupSize) % 2 == 0) { // 第二行向左偏移
                            // 流向
                            Map<String, Object> link = buildOffsetFlowLink(JsonUtil.decodeString("mt"), bpmnPaths.get(i).getTaskKey() + JsonUtil.decodeString("`") + i,
                                    bpmnPaths.get(i + 1).getTaskKey() + JsonUtil.decodeString("`") + (i + 1), seqName, intStartX - 15);
                            links.put(bpmnPaths.get(i).getSequenceKey() + JsonUtil.decodeString("`") + i, link);
                            if (bpmnPaths.get(i + 1).getTaskKey().contains(JsonUtil.decodeString("fpggsait"))) {
                                intStartX += 65;
                            }
                            intStartY += 100;
                        } else {
                            // 流向
                            Map<String, Object> link = buildFlowLink(JsonUtil.decodeString("tn"), bpmnPaths.get(i).getTaskKey() + JsonUtil.decodeString("`") + i,
                                    bpmnPaths.get(i + 1).getTaskKey() + JsonUtil.decodeString("`") + (i + 1), seqName);
                            links.put(bpmnPaths.get(i).getSequenceKey() + JsonUtil.decodeString("`") + i, link);
                            // 公共场景
                            if ((nodes.size() / intGroupSize) % 2 == 0) { // 偶数行向右
                                intStartX += 205;
                            } else {
                                intStartX -= 205;
                                // When the end node follows on a leftward row, the net move is 140
                                // left instead of 205. Example: x 410 becomes 205, then 270.
                                if (bpmnPaths.get(i + 1).getTaskKey().contains(JsonUtil.decodeString("fpggsait"))) {
                                    intStartX += 65;
                                }
                            }
                        }
                    }
                } else if (i == len - 1) { // 2.1结束节点(2:换行顺序流程图)
                    if (bpmnPaths.get(i).getTaskKey().contains(JsonUtil.decodeString("fpggsait"))) {
                        Map<String, Object> node = buildTaskNode(JsonUtil.decodeString("FpgGsait"), intStartX, intStartY,
                                bpmnPaths.get(i).getTaskName(), bpmnPaths.get(i).getStartTime(), bpmnPaths.get(i).getEndTime(), bpmnPaths.get(i).getComment());
                        nodes.put(bpmnPaths.get(i).getTaskKey() + JsonUtil.decodeString("`") + i, node);
                    } else {
                        Map<String, Object> node = buildTaskNode(JsonUtil.decodeString("VshrQevm"), intStartX, intStartY,
                                bpmnPaths.get(i).getTaskName(), bpmnPaths.get(i).getStartTime(), bpmnPaths.get(i).getEndTime(), bpmnPaths.get(i).getComment());
                        nodes.put(bpmnPaths.get(i).getTaskKey() + JsonUtil.decodeString("`") + i, node);
                    }
                }
            }

            if (JsonUtil.decodeString("3").equals(mode)) { // 3:回形流程图

                // 2.1开始节点
                if (intGroupSize >= count) {
                    // Same single-row fallback as the row-wrapping layout. There is no continue
                    // here: the loop increment takes i to 0, and because mode has changed, the
                    // next pass runs the single-row branch.
                    mode = JsonUtil.decodeString("1");
                    i = -1;
                } else if (i == 0) {
                    Map<String, Object> node = buildTaskNode(JsonUtil.decodeString("TvdrqAqcg~"), intStartX, intStartY,
                            bpmnPaths.get(i).getTaskName(), bpmnPaths.get(i).getStartTime(), bpmnPaths.get(i).getEndTime(), bpmnPaths.get(i).getComment());
                    nodes.put(bpmnPaths.get(i).getTaskKey() + JsonUtil.decodeString("`") + i, node);
                    Map<String, Object> link = buildFlowLink(JsonUtil.decodeString("tn"), bpmnPaths.get(i).getTaskKey() + JsonUtil.decodeString("`") + i,
                            bpmnPaths.get(i + 1).getTaskKey() + JsonUtil.decodeString("`") + (i + 1), ObjectUtils.toString(bpmnPaths.get(i).getAssigneeName()) + JsonUtil.decodeString("\u521c\u5efc"));
                    links.put(bpmnPaths.get(i).getSequenceKey() + JsonUtil.decodeString("`") + i, link);
                    intStartX += 140;
                    // Unlike the row-wrapping mode, the start node here always takes a full 205
                    // step (140 + 65). This matches the spacing of middle nodes, which the jump
                    // back on a row wrap depends on.
                    intStartX += 65;
                } else if (i > 0 && i < len - 1) { // 2.1中间节点(3:回形流程图)
                    // Same re-pointing as the other layouts. Skipped entries add no node and so do
                    // not count toward a row break.
                    if (bpmnPaths.get(i).getTaskKey().contains(JsonUtil.decodeString("fzbprwprnol\u0080j{pw"))) {
                        int j = i - 1;
                        while (j > 0 && bpmnPaths.get(j).getTaskKey().contains(JsonUtil.decodeString("fzbprwprnol\u0080j{pw"))) {
                            j--;
                        }
                        Map<String, Object> link = links.get(bpmnPaths.get(j).getSequenceKey() + JsonUtil.decodeString("`") + j);
                        link.put(JsonUtil.decodeString("uo"), bpmnPaths.get(i + 1).getTaskKey() + JsonUtil.decodeString("`") + (i + 1));
                        links.put(bpmnPaths.get(j).getSequenceKey() + JsonUtil.decodeString("`") + j, link);

                    } else {
                        Map<String, Object> node = buildTaskNode(JsonUtil.decodeString("VshrQevm"), intStartX, intStartY,
                                bpmnPaths.get(i).getTaskName(), bpmnPaths.get(i).getStartTime(), bpmnPaths.get(i).getEndTime(), bpmnPaths.get(i).getComment());
                        nodes.put(bpmnPaths.get(i).getTaskKey() + JsonUtil.decodeString("`") + i, node);
                        String seqName = JsonUtil.decodeString(""); // 线名称
                        if (bpmnPaths.get(i).getAssigneeName() == null) {
                            seqName = bpmnPaths.get(i).getSequenceName();
                        } else {
                            seqName = bpmnPaths.get(i).getAssigneeName() + bpmnPaths.get(i).getSequenceName();
                        }
                        // 处理节点向左偏移
                        if (nodes.size() % intGroupSize == 0) { // 切换下一行
                            // A row ends whenever the drawn nodes reach a multiple of the group
                            // size. This bent link passes a y-based turn point, 65 past the
                            // current row's y, unlike the x-based one of the row-wrapping layout.
                            Map<String, Object> link = buildOffsetFlowLink(JsonUtil.decodeString("ud"), bpmnPaths.get(i).getTaskKey() + JsonUtil.decodeString("`") + i, bpmnPaths.get(i + 1).getTaskKey() + JsonUtil.decodeString("`") + (i + 1), seqName, intStartY + 65);
                            links.put(bpmnPaths.get(i).getSequenceKey() + JsonUtil.decodeString("`") + i, link);
                            // Moves x back to the row's first column, because the row took group
                            // size minus 1 steps of 205 after its first node. Example with group
                            // size 3 and start x 0: the nodes sit at 0, 205 and 410, then x
                            // returns to 0 and y grows by 100, so every row runs left to right in
                            // the same columns.
                            intStartX -= 205 * (intGroupSize - 1);
                            intStartY += 100;
                        } else {
                            // 流向
                            Map<String, Object> link = buildFlowLink(JsonUtil.decodeString("tn"), bpmnPaths.get(i).getTaskKey() + JsonUtil.decodeString("`") + i,
                                    bpmnPaths.get(i + 1).getTaskKey() + JsonUtil.decodeString("`") + (i + 1), seqName);
                            links.put(bpmnPaths.get(i).getSequenceKey() + JsonUtil.decodeString("`") + i, link);
                            // Middle steps are 205, matching the widened start step, so the
                            // subtraction on a row break lands exactly on the first column.
                            intStartX += 205;
                        }
                    }
                } else if (i == len - 1) { // 2.1结束节点(3:回形流程图)
                    if (bpmnPaths.get(i).getTaskKey().contains(JsonUtil.decodeString("fpggsait"))) {
                        Map<String, Object> node = buildTaskNode(JsonUtil.decodeString("FpgGsait"), intStartX, intStartY,
                                bpmnPaths.get(i).getTaskName(), bpmnPaths.get(i).getStartTime(), bpmnPaths.get(i).getEndTime(), bpmnPaths.get(i).getComment());
                        nodes.put(bpmnPaths.get(i).getTaskKey() + JsonUtil.decodeString("`") + i, node);
                    } else {
                        Map<String, Object> node = buildTaskNode(JsonUtil.decodeString("VshrQevm"), intStartX, intStartY,
                                bpmnPaths.get(i).getTaskName(), bpmnPaths.get(i).getStartTime(), bpmnPaths.get(i).getEndTime(), bpmnPaths.get(i).getComment());
                        nodes.put(bpmnPaths.get(i).getTaskKey() + JsonUtil.decodeString("`") + i, node);
                    }
                }
            }
        }
        // The result holds two entries under decoded keys, the node map and the link map. Links
        // refer to node keys, so both maps have to be read together.
        result.put(JsonUtil.decodeString("ooggx"), nodes);
        result.put(JsonUtil.decodeString("mimgx"), links);

        return result;
    }


    /**
     * 查找指定线
     *
     * @param activity1 当前节点
     * @param activity2 下一个节点
     * @param deployedProcessDefinition 已部署的流程定义
     * @return 从当前节点指向下一个节点的线,找不到时为null
     */
    private final PvmTransition findTransition(HistoricActivityInstance activity1, HistoricActivityInstance activity2, ReadOnlyProcessDefinition deployedProcessDefinition) {
        // Finds the current activity in the deployed model and returns the first outgoing flow
        // whose destination id equals the next activity's id. If no outgoing flow reaches it,
        // result stays null.
        PvmActivity activityImpl = deployedProcessDefinition.findActivity(activity1.getActivityId());
        List<PvmTransition> list = activityImpl.getOutgoingTransitions();

        PvmTransition result = null;
        for (PvmTransition t : list) {
            PvmActivity destination = t.getDestination(); // 下一个节点

            if (destination.getId().equals(activity2.getActivityId())) {
                result = t;
                break;
            }
        }

        return result;
    }

    /**
     * 创建流程条转流程数据对象
     *
     * @param activity 当前节点
     * @return 流程条转流程数据对象
     */
    private final BpmnPath createBpmnPath(HistoricActivityInstance activity) {
        // Builds one entry per historic activity. Each call creates its own SimpleDateFormat
        // instance, so no formatter is shared between calls.
        TaskService taskService = processEngine.getTaskService();
        String format = JsonUtil.decodeString("zy|{*IL+mn+DE8dc+cb"); // 时间格式
        SimpleDateFormat df = new SimpleDateFormat(format);

        BpmnPath bpmnpath = new BpmnPath();
        // Every activity field is copied as is. The task id is null for activities that are not
        // user tasks, and it is still passed to the comment lookup below.
        bpmnpath.setProcInstId(activity.getProcessInstanceId());
        bpmnpath.setTaskKey(activity.getActivityId());
        bpmnpath.setTaskId(activity.getTaskId());
        bpmnpath.setTaskName(activity.getActivityName());
        bpmnpath.setAssignee(activity.getAssignee());
        // The start time is always formatted. An activity still running has a null end time, which
        // gets an empty string instead.
        bpmnpath.setStartTime(df.format(activity.getStartTime()));
        bpmnpath.setEndTime(activity.getEndTime() == null ? "" : df.format(activity.getEndTime()));
        // A missing duration, as for an activity not yet ended, is stored as -1.
        bpmnpath.setDurationInMillis(activity.getDurationInMillis() == null ? -1 : activity.getDurationInMillis());


        // 审批意见(仅有一条意见时取该意见,否则留空)
        List<Comment> commentList = taskService.getTaskComments(activity.getTaskId());
        if (commentList.size() == 1) {
            bpmnpath.setComment(commentList.get(0).getFullMessage());
        }

        return bpmnpath;
    }

    /**
     * 创建节点数据对象
     *
     * @param nodeType      节点类型
     * @param x             节点x坐标
     * @param y             节点y坐标
     * @param nodeName      节点名称
     * @param startTime     开始时间
     * @param endTime       结束时间
     * @param approvalInfo  审批信息
     * @return 节点数据对象
     */
    private final Map<String, Object> buildTaskNode(String nodeType, int x, int y, String nodeName, String startTime, String endTime, String approvalInfo) {
        // Every node carries the same fixed numeric values and the same true flag. Only the type,
        // the position, the name and the start, end and approval texts differ between calls.
        Map<String, Object> node = new HashMap<String, Object>();
        // 公共属性
        node.put(JsonUtil.decodeString("uysg"), nodeType);
        node.put(JsonUtil.decodeString("meex"), x);
        node.put(JsonUtil.decodeString("uos"), y);
        node.put(JsonUtil.decodeString("xigxm"), 105);
        node.put(JsonUtil.decodeString("ieleqn"), 40);
        node.put(JsonUtil.decodeString("oapg"), nodeName);
        node.put(JsonUtil.decodeString("{Imhb~"), 10);
        node.put(JsonUtil.decodeString("prdanr\u0080"), 1);
        node.put(JsonUtil.decodeString("bnw"), true);

        // 节点拓展属性
        node.put(JsonUtil.decodeString("tvdrqRpkn"), startTime); // 开始时间
        node.put(JsonUtil.decodeString("fpgXnid"), endTime); // 结束时间
        node.put(JsonUtil.decodeString("dopobls"), approvalInfo); // 审批信息

        return node;
    }

    /**
     * 创建直连线数据对象
     *
     * @param lineType  线类型
     * @param fromId    节点起点id
     * @param toId      节点终点id
     * @param lineName  线名称
     * @return 线数据对象
     */
    private final Map<String, Object> buildFlowLink(String lineType, String fromId, String toId, String lineName) {
        // Every link gets five entries: the given type, source id, target id and name, plus a
        // fixed true flag. Entries with the marker later overwrite only the target id.
        Map<String, Object> link = new HashMap<>();

        // 公共属性
        link.put(JsonUtil.decodeString("uysg"), lineType);
        link.put(JsonUtil.decodeString("gtno"), fromId);
        link.put(JsonUtil.decodeString("uo"), toId);
        link.put(JsonUtil.decodeString("oapg"), lineName);
        link.put(JsonUtil.decodeString("bnw"), true);

        return link;
    }

    /**
     * 创建偏移线数据对象
     *
     * @param lineType  线类型
     * @param fromId    节点起点id
     * @param toId      节点终点id
     * @param lineName  线名称
     * @param turnPoint 拐点坐标
     * @return 线数据对象
     */
    private final Map<String, Object> buildOffsetFlowLink(String lineType, String fromId, String toId, String lineName, int turnPoint) {
        // Adds one more entry holding the turn point. The row-wrapping layout passes an x value
        // here and the folding layout a y value, so its meaning depends on the caller.
        Map<String, Object> link = buildFlowLink(lineType, fromId, toId, lineName); // 线数据对象

        link.put(JsonUtil.decodeString("N"), turnPoint);

        return link;
    }
}
