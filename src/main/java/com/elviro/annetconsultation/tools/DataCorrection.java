/*
 * Escapes stray double quotes inside JSON-like string values. Each value lying between the
 * quote-colon-quote and quote-comma-quote markers inside a brace pair gets a backslash before each
 * of its inner quotes, and that value is then replaced throughout the whole input.
 */
package com.elviro.annetconsultation.tools;

import com.elviro.annetconsultation.utils.StringUtil;

public class DataCorrection {

    /**
     * 把大括号中双引号转义
     *
     * @param data
     * @return
     */
    public String reviseQuatationMark(String data) {
        String[] params = StringUtil.substringsBetween(data, "{", "}");
        if (params == null) {
            // With no brace segments the result is an empty string, not the input.
            return "";
        }
        for (int i = 0; i < params.length; i++) {
            String[] param = StringUtil.substringsBetween(params[i], "\":\"", "\",\"");
            if (param == null) {
                continue;
            }
            for (int j = 0; j < param.length; j++) {
                if (param[j].contains("\"")) {
                    String temp = param[j].replaceAll("\"", "\\\\\"");
                    data = data.replace(param[j], temp);
                }
            }
        }

        return data;
    }
}
