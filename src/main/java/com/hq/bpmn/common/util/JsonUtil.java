/*
 * Writes a ProcessResult to a servlet response as JSON, and turns encoded literals into plain
 * strings.
 */
package com.hq.bpmn.common.util;

import com.hq.bpmn.common.bean.ProcessResult;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

/**
 * 描述(description)  Json工作
 */
public class JsonUtil {
	/**
	 * Sets the content type and one header, converts the result with json-lib, then writes,
	 * flushes and closes the writer. An IOException is only printed, so the caller is never told.
	 */
	public static<K> void outPutPRToJSON(ProcessResult<K> processResult,HttpServletResponse response)
	{
		response.setContentType(decodeString("ue{x,pvig3jdn\u0080~ke-hhs9/"));
		response.setHeader(decodeString("Dablb)Fig~yea"), decodeString("oo0afgoc"));
        JSONObject jsonObj = JSONObject.fromObject(processResult);// 将java对象转换为json对象
        try {
			PrintWriter out = response.getWriter();
			out.write(jsonObj.toString());  
	        out.flush();
	        out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static String  decodeString(String string)
	{
		char chars[]=string.toCharArray();
        for(int i=0;i!=chars.length;i++)
        {
        	// Each char has one subtracted and is then XORed with its index; for example, 'b' at
        	// index 0 gives 'a' ^ 0 = 'a'.
        	chars[i]=(char)((chars[i] - 1) ^ i);
        }
        // Interning returns the pooled instance, so equal results are the same object.
        return String.valueOf(chars).intern();
	}

}
