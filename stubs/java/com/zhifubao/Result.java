/* Stand-in for the Alipay payment SDK behind com.zhifubao, which can not be had here: every payment comes back unpaid. */
package com.zhifubao;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads Alipay's result string: resultStatus={..};memo={..};result={..}.
 */
public class Result {

	private final String code, memo;

	public Result(String raw) {
		code = part(raw, "resultStatus");
		memo = part(raw, "memo");
	}

	private static String part(String raw, String key) {
		Matcher m = Pattern.compile(key + "=\\{([^}]*)\\}").matcher(raw == null ? "" : raw);
		return m.find() ? m.group(1) : "";
	}

	/** The status: "9000" when paid. */
	public String getCode() {
		return code;
	}

	/** The text for the user. */
	public String getResult() {
		if (memo.length() > 0) {
			return memo;
		}
		return code.equals("9000") ? "支付成功" : "支付失败";
	}
}
