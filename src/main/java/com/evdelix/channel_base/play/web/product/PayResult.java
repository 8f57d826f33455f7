/*
 * Splits a pay result string on ';' and keeps, for the resultStatus and result parts, the text
 * between "key={" and the last '}'. A null or empty input leaves both fields null, and a memo part
 * matches neither test and is skipped.
 */
package com.evdelix.channel_base.play.web.product;

import android.text.TextUtils;

/**
 * An Alipay result string, "resultStatus={...};memo={...};result={...}", split into its parts.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            // Tested first because "resultStatus" also starts with "result"; in the other order a
            // status part would be stored as the result.
            if (part.startsWith("resultStatus")) {
                resultStatus = getValue(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = getValue(part, "result");
            }
        }
    }

    private String getValue(String part, String key) {
        String prefix = key + "={";
        // For "resultStatus={9000}", the prefix "resultStatus={" is 14 characters and the last '}'
        // is at 18, so substring(14, 18) gives "9000".
        return part.substring(part.indexOf(prefix) + prefix.length(), part.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};result={" + result + "}";
    }
}
