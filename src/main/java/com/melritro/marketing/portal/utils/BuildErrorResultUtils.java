/*
 * Puts code -1 and the exception message, which may be null, into the given object and returns it.
 */
package com.melritro.marketing.portal.utils;

import com.alibaba.fastjson.JSONObject;

public class BuildErrorResultUtils {
    public static JSONObject buildErrorResult(Exception e,JSONObject jsonObject){
        jsonObject.put("code", -1);
        jsonObject.put("msg", e.getMessage());
        return jsonObject;
    }
}
