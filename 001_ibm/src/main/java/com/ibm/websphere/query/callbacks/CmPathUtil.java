package com.ibm.websphere.query.callbacks;

/**
 * Repository paths in the forms the XPath queries take.
 */
public class CmPathUtil {
	private CmPathUtil() {}

	/**
	 * Drops the leading and trailing slashes and any empty step, so that "/a//b/" gives "a/b".
	 *
	 * @return the path, or null for null
	 */
	public static String normalizePath(String path) {
		if (path == null) {
			return null;
		}
		StringBuffer normalized = new StringBuffer();
		String[] steps = path.split("/");
		for (int i = 0; i < steps.length; i++) {
			if (steps[i].length() > 0) {
				normalized.append(normalized.length() == 0 ? "" : "/").append(steps[i]);
			}
		}
		return normalized.toString();
	}

	/**
	 * Makes each step of the path an XML name: a character that a name cannot hold at its place
	 * becomes _xHHHH_ (its code in hex), and so does an underscore that comes before an x, so
	 * "2004 news/a_x" gives "_x0032_004_x0020_news/a_x005F_x". The slashes stay.
	 *
	 * @return the encoded path, or null for null
	 */
	public static String xmlEncodePath(String path) {
		if (path == null) {
			return null;
		}
		StringBuffer encoded = new StringBuffer();
		boolean stepStart = true;
		for (int i = 0; i < path.length(); i++) {
			char c = path.charAt(i);
			if (c == '/') {
				encoded.append(c);
				stepStart = true;
				continue;
			}
			boolean valid = Character.isLetter(c) || (c == '_' && !(i + 1 < path.length() && path.charAt(i + 1) == 'x'))
				|| (!stepStart && (Character.isDigit(c) || c == '.' || c == '-' || c == ':'));
			if (valid) {
				encoded.append(c);
			} else {
				String hex = Integer.toHexString(c).toUpperCase();
				encoded.append("_x").append("0000".substring(hex.length())).append(hex).append('_');
			}
			stepStart = false;
		}
		return encoded.toString();
	}
}
