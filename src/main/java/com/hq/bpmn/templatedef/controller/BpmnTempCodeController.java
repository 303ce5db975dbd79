/*
 * Exposes create, update, delete and lookup endpoints for two code tables, one backed by
 * BpmnTempCodeService and one by BpmnCodeService, plus a variable-range lookup through
 * BpmnVariableRangeService. Most handlers read parameters whose names come from
 * JsonUtil.decodeString and fill a BpmnTempCode or BpmnCode bean or pass a single string. Each
 * then calls one service method and writes the ProcessResult as JSON with JsonUtil.outPutPRToJSON.
 * The three services are injected through setters and shared by all handlers. Only the
 * variable-range service is checked for null.
 */
package com.hq.bpmn.templatedef.controller;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.templatedef.bean.BpmnCode;
import com.hq.bpmn.templatedef.bean.BpmnTempCode;
import com.hq.bpmn.templatedef.service.BpmnCodeService;
import com.hq.bpmn.templatedef.service.BpmnTempCodeService;
import com.hq.bpmn.templatedef.service.BpmnVariableRangeService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 模版任务编码 Web层
 *
 */
@RequestMapping("/templateCode")
public class BpmnTempCodeController {

    public Logger logger = Logger.getLogger(BpmnTempCodeController.class);

    public BpmnTempCodeService bpmnTempCodeService;

    /**
     * Backs the plain code endpoints from findCode through selectCodeByTempType and is used
     * without a null check.
     */
    public BpmnCodeService bpmnCodeService;

    /**
     * The only service a handler checks for null before use; if it is never injected,
     * findVariableRangeByType returns a failure result.
     */
    public BpmnVariableRangeService bpmnVariableRangeService;

    public void setBpmnCodeService(BpmnCodeService bpmnCodeService) {
        this.bpmnCodeService = bpmnCodeService;
    }

    public void setBpmnTempCodeService(BpmnTempCodeService bpmnTempCodeService) {
        this.bpmnTempCodeService = bpmnTempCodeService;
    }

    public void setBpmnVariableRangeService(BpmnVariableRangeService bpmnVariableRangeService) {
        this.bpmnVariableRangeService = bpmnVariableRangeService;
    }

    /**
     * 查询
     *
     * @param req
     * @param resp
     */
    @RequestMapping("/findTempCode")
    public void selectTempCode(HttpServletRequest req,
                               HttpServletResponse resp) {

        ProcessResult result = bpmnTempCodeService.selectTempCode();
        JsonUtil.outPutPRToJSON(result, resp);
    }

    @RequestMapping("/addBpmnTempCode")
    public void addBpmnTempCode(HttpServletRequest req,
                                HttpServletResponse resp) {

        // Absent parameters come back as null and are stored in the bean as null, except type and
        // orderId, which are set only when they pass the checks below.
        String codeType = req.getParameter(JsonUtil.decodeString("doggQ}wc"));
        String name = req.getParameter(JsonUtil.decodeString("oapg"));
        String pId = req.getParameter(JsonUtil.decodeString("qIg"));//父节点
        String type = req.getParameter(JsonUtil.decodeString("uysg"));//类型
        String orderId = req.getParameter(JsonUtil.decodeString("ptggwMc"));
        BpmnTempCode code = new BpmnTempCode();
        code.setCodeType(codeType);
        code.setName(name);
        code.setpId(pId);
        // Conversion is skipped when type is null or equals the decoded constant, leaving the
        // bean's type unset. Any other value goes to Integer.valueOf, so a non-numeric string
        // throws NumberFormatException, which this method does not catch.
        if (!JsonUtil.decodeString("").equals(type) && type != null) {
            code.setType(Integer.valueOf(type));
        }
        // orderId follows the same rule as type: it stays unset when null or equal to the decoded
        // constant and is otherwise parsed as an int.
        if (!JsonUtil.decodeString("").equals(orderId) && orderId != null) {
            code.setOrderId(Integer.valueOf(orderId));
        }
        ProcessResult result = bpmnTempCodeService.addTempCode(code);
        JsonUtil.outPutPRToJSON(result, resp);
    }

    @RequestMapping("/updateTempCodeById")
    public void updateTempCodeById(HttpServletRequest req,
                                   HttpServletResponse resp) {
        String id = req.getParameter(JsonUtil.decodeString("jf"));
        String codeType = req.getParameter(JsonUtil.decodeString("doggQ}wc"));
        String name = req.getParameter(JsonUtil.decodeString("oapg"));
        String pId = req.getParameter(JsonUtil.decodeString("qIg"));//父节点
        String type = req.getParameter(JsonUtil.decodeString("uysg"));//类型
        String orderId = req.getParameter(JsonUtil.decodeString("ptggwMc"));
        BpmnTempCode code = new BpmnTempCode();
        // Unlike addBpmnTempCode, the bean also carries the request id; the other fields are read
        // and converted the same way.
        code.setId(id);
        code.setCodeType(codeType);
        code.setName(name);
        code.setpId(pId);
        if (!JsonUtil.decodeString("").equals(type) && type != null) {
            code.setType(Integer.valueOf(type));
        }
        if (!JsonUtil.decodeString("").equals(orderId) && orderId != null) {
            code.setOrderId(Integer.valueOf(orderId));
        }
        ProcessResult result = bpmnTempCodeService.updateTempCodeById(code);
        JsonUtil.outPutPRToJSON(result, resp);
    }

    /**
     * 删除
     *
     * @param req
     * @param resp
     */
    @RequestMapping("/deleteTempCodeById")
    public void deleteTempCodeById(HttpServletRequest req,
                                   HttpServletResponse resp) {
        // A missing id reaches deleteTempCodeById as null, with no check made here.
        String id = req.getParameter(JsonUtil.decodeString("jf"));
        ProcessResult result = bpmnTempCodeService.deleteTempCodeById(id);
        JsonUtil.outPutPRToJSON(result, resp);
    }

    /**
     * 查询
     *
     * @param req
     * @param resp
     */
    @RequestMapping("/selectTempCodeById")
    public void selectTempCodeById(HttpServletRequest req,
                                   HttpServletResponse resp) {
        String id = req.getParameter(JsonUtil.decodeString("jf"));
        ProcessResult result = bpmnTempCodeService.selectTempCodeById(id);
        JsonUtil.outPutPRToJSON(result, resp);
    }

    /**
     * 查询
     *
     * @param req
     * @param resp
     */
    @RequestMapping("/findCode")
    public void selectCode(HttpServletRequest req,
                           HttpServletResponse resp) {
        // Lists all codes from BpmnCodeService without reading any request parameters.
        ProcessResult result = bpmnCodeService.selectCode();
        JsonUtil.outPutPRToJSON(result, resp);
    }

    @RequestMapping("/addBpmnCode")
    public void addBpmnCode(HttpServletRequest req,
                            HttpServletResponse resp) {
        // codeKey, codeName, codeType and superId are copied as strings and are null when absent;
        // only orderId is converted to an integer.
        String codeKey = req.getParameter(JsonUtil.decodeString("doggPa\u0080"));
        String codeName = req.getParameter(JsonUtil.decodeString("doggKelc"));
        String codeType = req.getParameter(JsonUtil.decodeString("doggQ}wc"));
        String superId = req.getParameter(JsonUtil.decodeString("tusgwMc"));
        String orderId = req.getParameter(JsonUtil.decodeString("ptggwMc"));
        BpmnCode code = new BpmnCode();
        code.setCodeKey(codeKey);
        code.setCodeType(codeType);
        code.setCodeName(codeName);
        code.setSuperId(superId);
        // Uses the same guard as the template-code handlers: orderId stays unset for null or the
        // decoded constant, and a non-numeric value throws NumberFormatException from
        // Integer.valueOf.
        if (!JsonUtil.decodeString("").equals(orderId) && orderId != null) {
            code.setOrderId(Integer.valueOf(orderId));
        }
        ProcessResult result = bpmnCodeService.addBpmnCode(code);
        JsonUtil.outPutPRToJSON(result, resp);
    }

    @RequestMapping("/updateCodeById")
    public void updateCodeById(HttpServletRequest req,
                               HttpServletResponse resp) {
        String id = req.getParameter(JsonUtil.decodeString("jf"));
        String codeKey = req.getParameter(JsonUtil.decodeString("doggPa\u0080"));
        String codeName = req.getParameter(JsonUtil.decodeString("doggKelc"));
        String codeType = req.getParameter(JsonUtil.decodeString("doggQ}wc"));
        String superId = req.getParameter(JsonUtil.decodeString("tusgwMc"));
        String orderId = req.getParameter(JsonUtil.decodeString("ptggwMc"));
        BpmnCode code = new BpmnCode();
        // Builds the same bean as addBpmnCode plus the request id before calling updateCodeById.
        code.setId(id);
        code.setCodeKey(codeKey);
        code.setCodeType(codeType);
        code.setCodeName(codeName);
        code.setSuperId(superId);
        if (!JsonUtil.decodeString("").equals(orderId) && orderId != null) {
            code.setOrderId(Integer.valueOf(orderId));
        }
        ProcessResult result = bpmnCodeService.updateCodeById(code);
        JsonUtil.outPutPRToJSON(result, resp);
    }

    /**
     * 删除
     *
     * @param req
     * @param resp
     */
    @RequestMapping("/deleteCodeById")
    public void deleteCodeById(HttpServletRequest req,
                               HttpServletResponse resp) {
        String id = req.getParameter(JsonUtil.decodeString("jf"));
        ProcessResult result = bpmnCodeService.deleteCodeById(id);
        JsonUtil.outPutPRToJSON(result, resp);
    }

    /**
     * 查询
     *
     * @param req
     * @param resp
     */
    @RequestMapping("/selectCodeById")
    public void selectCodeById(HttpServletRequest req,
                               HttpServletResponse resp) {
        String id = req.getParameter(JsonUtil.decodeString("jf"));
        ProcessResult result = bpmnCodeService.selectCodeById(id);
        JsonUtil.outPutPRToJSON(result, resp);
    }

    /**
     * 查询
     *
     * @param req
     * @param resp
     */
    @RequestMapping("/selectCodeByTempType")
    public void selectCodeByTempType(HttpServletRequest req,
                                     HttpServletResponse resp) {
        String type = req.getParameter(JsonUtil.decodeString("uysg"));
        // The type parameter is passed as a raw string, not parsed like the type field in
        // addBpmnTempCode.
        ProcessResult result = bpmnCodeService.selectCodeByTempType(type);
        JsonUtil.outPutPRToJSON(result, resp);
    }

    /**
     * 根据变量类型查询变量定义
     *
     * @param req
     * @param resp
     */
    @RequestMapping("/findVariableRangeByType")
    public void findVariableRangeByType(HttpServletRequest req, HttpServletResponse resp) {
        String type = req.getParameter(JsonUtil.decodeString("uysg"));
        // Starts null and is assigned in one of the two branches before being serialized.
        ProcessResult result = null;
        // When the variable-range service was never injected, no lookup happens. A ProcessResult
        // with success false and a decoded message is written instead, so the endpoint still
        // answers with JSON.
        if (bpmnVariableRangeService != null) {
            result = bpmnVariableRangeService.queryVariableRangeByCodeType(type);
        } else {
            result = new ProcessResult();
            result.setMessage(JsonUtil.decodeString("\u4e8d\u6b21\u5f03\u53d3\u4ebf\u545e\u6ca8\u670f\u7f1f\u5191\u76f3\u5ea0\u7689\u5b94\u73bf\u7c75\uff1d\u67f5\u8bf1\u4e1f\u5225\u53ce\u91da\u502c\u57c8\uff19"));
            result.setSuccess(false);
        }
        JsonUtil.outPutPRToJSON(result, resp);
    }
}
