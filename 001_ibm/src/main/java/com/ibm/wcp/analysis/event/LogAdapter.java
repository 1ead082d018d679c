package com.ibm.wcp.analysis.event;

/**
 * <p>A <code>LogListener</code> that ignores every event; subclasses override the handlers for
 * the events they want.</p>
 */
public abstract class LogAdapter implements LogListener {

	public void handleEvent(ActionEvent actionEvent) {
	}

	public void handleEvent(AuditEvent auditEvent) {
	}

	public void handleEvent(CategoryEvent catEvent) {
	}

	public void handleEvent(CustomLogEvent logEvent) {
	}

	public void handleEvent(PageViewEvent pageEvent) {
	}

	public void handleEvent(RatingEvent ratingEvent) {
	}

	public void handleEvent(RuleEvent ruleEvent) {
	}

	public void stopHandlingEvents() {
	}
}
