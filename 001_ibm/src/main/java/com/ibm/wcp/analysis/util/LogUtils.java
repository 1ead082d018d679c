package com.ibm.wcp.analysis.util;

import com.ibm.wcp.runtime.feedback.sa.external.parser.WsaKeyValue;
import com.ibm.wcp.runtime.feedback.sa.external.parser.WsaKeyValuePair;
import com.ibm.wcp.runtime.feedback.sa.external.parser.WsaParsedField;

import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Builds the tokens of the log records in the form the web mart reads: text as UTF-8 bytes,
 * key/value fields as a WsaKeyValuePair, the date-time field as a Date.
 */
public class LogUtils {

	private static final String PAIR_DELIM = "&";
	private static final String KEY_DELIM = "=";

	/**
	 * A text token; a null value gives a token without value.
	 */
	public static WsaParsedField createToken(int type, String value) {
		return new WsaParsedField(type, value == null ? null : value.getBytes(StandardCharsets.UTF_8));
	}

	public static WsaParsedField createDateTimeToken(int type, Date timestamp) {
		return new WsaParsedField(type, timestamp);
	}

	/**
	 * A key/value token holding one pair per value of the key.
	 */
	public static WsaParsedField createKVPToken(int type, String key, String[] values) {
		return appendKVPToken(new WsaParsedField(type, new WsaKeyValuePair(new WsaKeyValue[0], null)), key, values);
	}

	/**
	 * Adds one pair per value of the key to the token and returns the token. Null values are
	 * left out.
	 */
	public static WsaParsedField appendKVPToken(WsaParsedField token, String key, String[] values) {
		WsaKeyValuePair kvp = (WsaKeyValuePair) token.value;
		WsaKeyValue[] pairs = new WsaKeyValue[kvp.keyValue.length + values.length];
		System.arraycopy(kvp.keyValue, 0, pairs, 0, kvp.keyValue.length);
		StringBuffer pairString = new StringBuffer();
		if (kvp.keyValuePairString != null)
			pairString.append(new String(kvp.keyValuePairString, StandardCharsets.UTF_8));
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				pairs[kvp.keyValue.length + i] = new WsaKeyValue(key.getBytes(StandardCharsets.UTF_8),
						values[i].getBytes(StandardCharsets.UTF_8));
				if (pairString.length() > 0)
					pairString.append(PAIR_DELIM);
				pairString.append(key).append(KEY_DELIM).append(values[i]);
			}
		}
		kvp.keyValue = pairs;
		kvp.keyValuePairString = pairString.length() > 0 ? pairString.toString().getBytes(StandardCharsets.UTF_8) : null;
		return token;
	}
}
