package com.ibm.wcp.analysis.event;

import java.util.EventListener;

/**
 * <p>A <code>LogListener</code> receives every event handed to the <code>LogManager</code>, on
 * a thread of its own. Implementations need a public no-argument constructor, because the
 * listener may be named in the <code>logListeners</code> setting or replaced by the
 * <code>LogMonitor</code>.</p>
 */
public interface LogListener extends EventListener {

	public void handleEvent(ActionEvent actionEvent);

	public void handleEvent(AuditEvent auditEvent);

	public void handleEvent(CategoryEvent catEvent);

	public void handleEvent(CustomLogEvent logEvent);

	public void handleEvent(PageViewEvent pageEvent);

	public void handleEvent(RatingEvent ratingEvent);

	public void handleEvent(RuleEvent ruleEvent);

	/**
	 * Called once the listener has been removed from the <code>LogManager</code>.
	 */
	public void stopHandlingEvents();
}
