package com.hq.bpmn.templatedef.dao;

import com.hq.bpmn.templatedef.bean.BpmnCode;

import java.util.List;
import java.util.Map;

public interface BpmnCodeDao {
	
	/**
	 * Updates the history business key by instance id. The map keys are bound by the mapping and
	 * are not checked by the compiler.
	 */
	int updateHiBusinessKeybyInsID(Map<String, String> params);
	
	/**查询所有特殊参数配置
	 */
	List<BpmnCode> selectCode();
	
	/**获取sys_id
	 */
	String selectSysId();
	
	/**新增用户自定义编码
	 * @param bpmnCode
	 */
	int addBpmnCode(BpmnCode bpmnCode);
	
	/**根据id 更新自定义编码记录
	 * @param bpmnCode
	 */
	int updateBpmnCodeById(BpmnCode bpmnCode);
	
	/**根据主键id删除自定义编码
	 * @param id
	 */
	int deleteBpmnCodeById(String id);
	
	/**根据id查询自定义编码
	 * @param id
	 */
	BpmnCode selectCodeById(String id);
	
	/** 根据表单类型查询
	 * @param tempType 表单类型
	 */
	List<BpmnCode> selectCodeByTempType(String tempType);
	
	/**根据code_type 查询自定义标识
	 */
	List<BpmnCode> selectCodeByCodeType(String codeType);	
}
