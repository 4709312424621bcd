/*
 * Splits the Alipay result text on semicolons and keeps the text inside the braces for the
 * resultStatus, memo and result keys. Parts with any other prefix are ignored.
 */
package com.meldalin.app.alipay;

import android.text.TextUtils;

/**
 * 支付宝同步支付结果，解析形如 "resultStatus={9000};memo={...};result={...}" 的结果文本
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        // Null or empty input leaves all three fields null.
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        String[] resultParams = rawResult.split(";");
        for (String resultParam : resultParams) {
            if (resultParam.startsWith("resultStatus={")) {
                resultStatus = getValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("result={")) {
                result = getValue(resultParam, "result");
            } else if (resultParam.startsWith("memo={")) {
                memo = getValue(resultParam, "memo");
            }
        }
    }

    /**
     * 取 key={value} 中的value
     */
    private String getValue(String content, String key) {
        String prefix = key + "={";
        // Uses the last closing brace, so braces inside the value survive; "resultStatus={9000}"
        // gives prefix length 14, end 18 and value "9000". A part with no closing brace gives -1
        // and returns null.
        int end = content.lastIndexOf("}");
        if (end < prefix.length()) {
            return null;
        }
        return content.substring(prefix.length(), end);
    }

    @Override
    public String toString() {
        // Fields that were never found print as the text null inside their braces.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    /**
     * @return the resultStatus
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * @return the memo
     */
    public String getMemo() {
        return memo;
    }

    /**
     * @return the result
     */
    public String getResult() {
        return result;
    }
}
