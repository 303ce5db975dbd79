/*
 * Generic envelope that pairs a status code, a display message and a success flag with a payload
 * of any type K. JsonUtil.outPutPRToJSON serialises it through these getters.
 */
package com.hq.bpmn.common.bean;

/**
 * 描述(description)  封装的任务返回结果
 */
public class ProcessResult<K> {
	
	private String code;      //BPM_0000
	private String message;   //要显示的消息
	private boolean success;  //是否成功
	private K result;         //根据需要放不同的结果
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public K getResult() {
		return result;
	}
	public void setResult(K result) {
		this.result = result;
	}
}
