package com.hq.bpmn.templatedef.dao;

import com.hq.bpmn.templatedef.bean.BpmnTempCode;

import java.util.List;

/**
 * The codeType and codeName queries return int rather than entities, so they serve as counts, for
 * example to detect an existing code.
 */
public interface BpmnTempCodeDao {
	
	/**查询所有特殊参数配置
	 */
	List<BpmnTempCode> selectTempCode();
	
	/**获取sys_id
	 */
	String selectSysId();
	
	/**新增用户自定义编码
	 * @param bpmnTempCode
	 */
	int addTempCode(BpmnTempCode bpmnTempCode);
	
	/**根据id 更新自定义编码记录
	 * @param bpmnTempCode
	 */
	int updateTempCodeById(BpmnTempCode bpmnTempCode);
	
	/**根据主键id删除自定义编码
	 * @param id
	 */
	int deleteTempCodeById(String id);
	/**根据Id查询自定义编码
	 * @param id
	 */
	BpmnTempCode selectTempCodeById(String id);
	
	/**根据Id查询自定义编码及类别
	 * @param id
	 */
	BpmnTempCode selectTempCodeAndCategoryById(String id);
	
	/**根据code_type 统计自定义标识数量
	 */
	int selectTempCodeByCodeType(String codeType);

	/**查询相同codeName
	 * @param name
	 */
	int selectTempCodeByCodeName(String name);	
	
}
