package com.ibm.wcp.runtime.feedback.lm.share;

import java.util.ArrayList;

/**
 * A mentor pool: a list of Mentor.
 */
public class MentorVector extends ArrayList
{
}
