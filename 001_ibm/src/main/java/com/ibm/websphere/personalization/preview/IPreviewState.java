package com.ibm.websphere.personalization.preview;

import java.util.Date;

/**
 * What a preview session shows: a user (session attribute "pzn.previewState") and a time.
 */
public interface IPreviewState {

	public UserProfile getUserProfile();

	public Date getPreviewTime();
}
