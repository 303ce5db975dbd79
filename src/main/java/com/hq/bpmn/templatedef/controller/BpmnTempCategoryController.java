/*
 * Maps HTTP requests for template categories onto BpmnTempCategoryService calls and writes the
 * returned ProcessResult back as JSON through JsonUtil.outPutPRToJSON. Most handlers read request
 * parameters whose names come from JsonUtil.decodeString. They package those values as a
 * BpmnTempCategory, a String-to-String map or a single string, call one service method and
 * serialize the result. The only shared state is the injected service, which no handler checks for
 * null, so setBpmnTempCategoryService must run before any request.
 */
package com.hq.bpmn.templatedef.controller;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.templatedef.bean.BpmnTempCategory;
import com.hq.bpmn.templatedef.service.BpmnTempCategoryService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 流程任务节点分类管理 Web层
 *
 */
@RequestMapping("/tempCategory")
public class BpmnTempCategoryController {
    public Logger logger = Logger.getLogger(BpmnTempCategoryController.class);
    /**
     * Injected via setBpmnTempCategoryService, shared by all handlers and dereferenced without a
     * null check.
     */
    public BpmnTempCategoryService bpmnTempCategoryService;

    /**
     * 查询
     *
     * @param req
     * @param resp
     */
    @RequestMapping("/findTempCategory")
    public void selectTempCategory(HttpServletRequest req,
                                   HttpServletResponse resp) {
        // Takes no input from the request; the full category list comes straight from the service.
        ProcessResult result = bpmnTempCategoryService.queryTempCategory();
        JsonUtil.outPutPRToJSON(result, resp);
    }

    /**
     * 查询排除特殊分类的返回列表
     */
    @RequestMapping("/getTempCategoryByExcludeSpecialCat")
    public void getTempCategoryByExcludeSpecialCat(HttpServletRequest req,
                                                   HttpServletResponse resp) {
//查询入参
        String category = req.getParameter(JsonUtil.decodeString("dawgdku\u007f"));
//程序内部分类入参
        category = JsonUtil.decodeString("uerx");
        ProcessResult result = bpmnTempCategoryService.queryTempCategoryByExcludeSpecialCat(category);
        JsonUtil.outPutPRToJSON(result, resp);
    }

    /**
     * 新增
     *
     * @param req
     * @param resp
     */
    @RequestMapping("/addTempCategory")
    public void addTempCategory(HttpServletRequest req,
                                HttpServletResponse resp) {
        // getParameter returns null for an absent parameter, and these nulls are copied into the
        // bean unchanged, since no required-field check happens in this method.
        String name = req.getParameter(JsonUtil.decodeString("oapg"));
        String category = req.getParameter(JsonUtil.decodeString("dawgdku\u007f"));
        String pId = req.getParameter(JsonUtil.decodeString("qaqgkrPd"));
        String description = req.getParameter(JsonUtil.decodeString("eerawmwtbge"));
        BpmnTempCategory tempCategory = new BpmnTempCategory();
        tempCategory.setName(name);
        tempCategory.setCategory(category);
        tempCategory.setpId(pId);
        tempCategory.setDescription(description);
        ProcessResult result = bpmnTempCategoryService.addTempCategory(tempCategory);
        JsonUtil.outPutPRToJSON(result, resp);
    }

    /**
     * 根据ID修改
     *
     * @param req
     * @param resp
     */
    @RequestMapping("/modifyTempCategory")
    public void modifyTempCategory(HttpServletRequest req,
                                   HttpServletResponse resp) {
        String id = req.getParameter(JsonUtil.decodeString("jf"));
        String name = req.getParameter(JsonUtil.decodeString("oapg"));
        String category = req.getParameter(JsonUtil.decodeString("dawgdku\u007f"));
        // The parent id is read here under a different decoded key than in addTempCategory, and
        // the same key is reused as the map key below. Clients of the two endpoints therefore send
        // it under different names.
        String pId = req.getParameter(JsonUtil.decodeString("qcdxbcjvr"));
        String extra = req.getParameter(JsonUtil.decodeString("pngAfrdah|t"));
        String description = req.getParameter(JsonUtil.decodeString("eerawmwtbge"));
        // The map keys are the same decoded strings used as request parameter names, so the
        // service sees each value under the name the client sent. Absent parameters are stored as
        // null values, which HashMap allows.
        Map<String, String> paraMap = new HashMap<String, String>();
        paraMap.put(JsonUtil.decodeString("jf"), id);
        paraMap.put(JsonUtil.decodeString("oapg"), name);
        paraMap.put(JsonUtil.decodeString("qcdxbcjvr"), pId);
        paraMap.put(JsonUtil.decodeString("dawgdku\u007f"), category);
        paraMap.put(JsonUtil.decodeString("pngAfrdah|t"), extra);
        paraMap.put(JsonUtil.decodeString("eerawmwtbge"), description);
        ProcessResult result = bpmnTempCategoryService.modifyTempCategory(paraMap);
        JsonUtil.outPutPRToJSON(result, resp);
    }

    /**
     * 根据分类删除
     *
     * @param req
     * @param resp
     */
    @RequestMapping("/deleteTempCategoryByCategory")
    public void deleteTempCategoryById(HttpServletRequest req,
                                       HttpServletResponse resp) {
        String category = req.getParameter(JsonUtil.decodeString("dawgdku\u007f"));
        // Deletes by the category value, not by an id, and a null category is passed through
        // unchanged.
        ProcessResult result = bpmnTempCategoryService.deleteTempCategoryByCategory(category);
        JsonUtil.outPutPRToJSON(result, resp);
    }

    /**
     * 根据名称查询
     *
     * @param req
     * @param resp
     */
    @RequestMapping("/selectTempCategoryName")
    public void selectTempCategoryName(HttpServletRequest req,
                                       HttpServletResponse resp) {
        String name = req.getParameter(JsonUtil.decodeString("oapg"));
        ProcessResult result = bpmnTempCategoryService.selectTempCategoryName(name);
        JsonUtil.outPutPRToJSON(result, resp);
    }

    /**
     * 根据分类查询
     *
     * @param req
     * @param resp
     */
    @RequestMapping("/selectTempCategoryByCategory")
    public void selectTempCategoryByCategory(HttpServletRequest req,
                                             HttpServletResponse resp) {
        String category = req.getParameter(JsonUtil.decodeString("dawgdku\u007f"));
        ProcessResult result = bpmnTempCategoryService.selectTempCategoryByCategory(category);
        JsonUtil.outPutPRToJSON(result, resp);
    }

    /**
     * 根据分类查询子分类
     *
     * @param req
     * @param resp
     */
    @RequestMapping("/selectTempCategoryByCate")
    public void selectTempCategoryByCate(HttpServletRequest req,
                                         HttpServletResponse resp) {
        String category = req.getParameter(JsonUtil.decodeString("dawgdku\u007f"));
        // Calls queryTempCategoryByCategory, a different service method from
        // selectTempCategoryByCategory in the previous handler, although both take the same
        // category parameter.
        ProcessResult result = bpmnTempCategoryService.queryTempCategoryByCategory(category);
        JsonUtil.outPutPRToJSON(result, resp);
    }

    /**
     * 根据分类查询分类
     *
     * @param req
     * @param resp
     */
    @RequestMapping("/selectTempCategoryByCategoryGetCategory")
    public void selectTempCategoryByCategoryGetCategory(HttpServletRequest req,
                                                        HttpServletResponse resp) {
        String category = req.getParameter(JsonUtil.decodeString("dawgdku\u007f"));
        ProcessResult result = new ProcessResult();
        // The service is called only for a non-null category whose trimmed form differs from the
        // decoded constant. Otherwise the freshly constructed ProcessResult is serialized without
        // setSuccess or setResult being called.
        if (category != null && !JsonUtil.decodeString("").equals(category.trim()) && category.trim() != null) {
            // The original, untrimmed category is passed to the service even though the check used
            // the trimmed form.
            BpmnTempCategory tempCategory = bpmnTempCategoryService.selectTempCategoryByCategoryGetCategory(category);
            result.setSuccess(true);
            result.setResult(tempCategory);
        }
        JsonUtil.outPutPRToJSON(result, resp);
    }

    public void setBpmnTempCategoryService(BpmnTempCategoryService bpmnTempCategoryService) {
        this.bpmnTempCategoryService = bpmnTempCategoryService;
    }
}
