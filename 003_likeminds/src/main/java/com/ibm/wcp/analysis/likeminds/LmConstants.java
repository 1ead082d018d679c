package com.ibm.wcp.analysis.likeminds;

/**
 * This class contains constants used to set properties in the resource
 * metadata table.
 */
public class LmConstants {

	// property names
	public static final String SCORE = "pzn.likeminds.score";
	/**
	 * All keys share the pzn.likeminds. prefix; changing a value changes the metadata property
	 * name it addresses.
	 */
	public static final String CONFIDENCE = "pzn.likeminds.confidence";
	public static final String RATABILITY = "pzn.likeminds.ratability";
	public static final String RATING = "pzn.likeminds.rating";
	public static final String AVGRATING = "pzn.likeminds.avgrating";
}
