/*
 * Maintains template categories in BPMN_TEMP_CATEGORY with JdbcTemplate. Rows are found by id,
 * name or category key, and parents can be reassigned in bulk. insertBpmnTempCategory draws its id
 * from BPMN_SYS_ID inside the SQL, while the map-based updates read their values under keys
 * produced by JsonUtil.decodeString.
 */
package com.hq.bpmn.templatedef.dao.impl;

import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.templatedef.bean.BpmnTempCategory;
import com.hq.bpmn.templatedef.dao.BpmnTempCategoryDao;

import java.util.List;
import java.util.Map;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class BpmnTempCategoryDaoImpl extends JdbcDaoSupport implements BpmnTempCategoryDao {

	/**
	 * Maps the P_ID column onto the bean's pId property through its getpId and setpId accessors.
	 */
	private static final BeanPropertyRowMapper<BpmnTempCategory> ROW_MAPPER = BeanPropertyRowMapper.newInstance(BpmnTempCategory.class);

	@Override
	public List<BpmnTempCategory> selectTempCategory() {
		// Ordered by ID only, so the parent and child structure is not reflected in the order.
		return getJdbcTemplate().query("SELECT * FROM BPMN_TEMP_CATEGORY ORDER BY ID", ROW_MAPPER);
	}

	@Override
	public BpmnTempCategory selectTempCategoryById(String id) {
		return DataAccessUtils.singleResult(getJdbcTemplate().query("SELECT * FROM BPMN_TEMP_CATEGORY WHERE ID = ?", ROW_MAPPER, id));
	}

	@Override
	public List<BpmnTempCategory> selectTempCategoryByExcludeSpecialCat(String category) {
		// SQL <> skips rows whose CATEGORY is NULL as well as the excluded one, and a null
		// argument returns no rows at all.
		return getJdbcTemplate().query("SELECT * FROM BPMN_TEMP_CATEGORY WHERE CATEGORY <> ? ORDER BY ID", ROW_MAPPER, category);
	}

	@Override
	public void insertBpmnTempCategory(BpmnTempCategory tempCategory) {
		// The id is drawn from BPMN_SYS_ID inside the INSERT, so any id on the bean is ignored and
		// the new id is not written back to it.
		getJdbcTemplate().update("INSERT INTO BPMN_TEMP_CATEGORY (ID, NAME, CATEGORY, P_ID, DESCRIPTION) VALUES (NEXT VALUE FOR BPMN_SYS_ID, ?, ?, ?, ?)",
				tempCategory.getName(), tempCategory.getCategory(), tempCategory.getpId(), tempCategory.getDescription());
	}

	@Override
	public int updateBpmnTempCategory(Map<String, String> params) {
		// Values are read from params under decoded keys and bound as name, category, parent id,
		// description and then id. Every column is overwritten, so a missing key writes NULL.
		return getJdbcTemplate().update("UPDATE BPMN_TEMP_CATEGORY SET NAME = ?, CATEGORY = ?, P_ID = ?, DESCRIPTION = ? WHERE ID = ?",
				params.get(JsonUtil.decodeString("oapg")), params.get(JsonUtil.decodeString("dawgdku\u007f")), params.get(JsonUtil.decodeString("qcdxbcjvr")),
				params.get(JsonUtil.decodeString("eerawmwtbge")), params.get(JsonUtil.decodeString("jf")));
	}

	@Override
	public void deleteTempCategoryByCategory(String category) {
		// Deletes every category row with that key, without returning a count.
		getJdbcTemplate().update("DELETE FROM BPMN_TEMP_CATEGORY WHERE CATEGORY = ?", category);
	}

	@Override
	public int updateTempCategoryByParentId(Map<String,String> params) {
		// Reassigns children in a single statement: the first decoded key gives the new P_ID and
		// the second gives the old one. The result is the number of children moved, and 0 if the
		// parent had none.
		return getJdbcTemplate().update("UPDATE BPMN_TEMP_CATEGORY SET P_ID = ? WHERE P_ID = ?",
				params.get(JsonUtil.decodeString("oevAfrdah|t")), params.get(JsonUtil.decodeString("pngAfrdah|t")));
	}

	@Override
	public List<BpmnTempCategory> selectTempCategoryName(String categoryName) {
		// Exact name match; an empty list means the name is free.
		return getJdbcTemplate().query("SELECT * FROM BPMN_TEMP_CATEGORY WHERE NAME = ?", ROW_MAPPER, categoryName);
	}

	@Override
	public List<BpmnTempCategory> selectTempCategoryByCategory(String category) {
		// Returns every row with that key; selectTempCategoryByCategoryGetCategory runs the same
		// query but expects one row.
		return getJdbcTemplate().query("SELECT * FROM BPMN_TEMP_CATEGORY WHERE CATEGORY = ?", ROW_MAPPER, category);
	}

	@Override
	public BpmnTempCategory selectTempCategoryByCategoryGetCategory(String category) {
		// Returns null when nothing matches and throws through singleResult when two rows share
		// the key.
		return DataAccessUtils.singleResult(getJdbcTemplate().query("SELECT * FROM BPMN_TEMP_CATEGORY WHERE CATEGORY = ?", ROW_MAPPER, category));
	}
}
