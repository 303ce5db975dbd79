/*
 * Reads the BPMN_SEQUENCE_IDENTITYLINK rows for one process definition id and sequence key, mapped
 * by column name to BpmnSequenceIdentityLink, while each insert, update and delete method throws
 * UnsupportedOperationException.
 */
package com.hq.bpmn.processinstance.dao.impl;

import com.hq.bpmn.processinstance.bean.BpmnSequenceIdentityLink;
import com.hq.bpmn.processinstance.dao.BpmnSequenceIdentityLinkDao;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class BpmnSequenceIdentityLinkDaoImpl extends JdbcDaoSupport implements BpmnSequenceIdentityLinkDao {

	private static final BeanPropertyRowMapper<BpmnSequenceIdentityLink> ROW_MAPPER = BeanPropertyRowMapper.newInstance(BpmnSequenceIdentityLink.class);

	@Override
	public List<BpmnSequenceIdentityLink> selectSequenceIdentityByIdAndKey(Map<String, Object> map) {
		// The map is typed Object, and both values are bound as given; an empty list means the
		// flow has no user or group rows.
		return getJdbcTemplate().query("SELECT * FROM BPMN_SEQUENCE_IDENTITYLINK WHERE PROCESS_DEFINITION_ID = ? AND SEQUENCE_KEY = ?",
				ROW_MAPPER, map.get("processDefinitionId"), map.get("sequenceKey"));
	}

	@Override
	public void insertBpmnSequenceIdentityLink(BpmnSequenceIdentityLink bpmnSequenceConditionConfig) {
		// Always throws, so identity rows cannot be written through this class.
		throw new UnsupportedOperationException();
	}

	@Override
	public int updateBpmnSequenceIdentityLinkById(Map<String, String> map) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteBpmnSequenceIdentityLinkById(String id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteBpmnSequenceIdentityLinkByProDefId(String processDefinitionId) {
		throw new UnsupportedOperationException();
	}
}
