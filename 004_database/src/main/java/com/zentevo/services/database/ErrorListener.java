package com.zentevo.services.database;

/**
 * Receives the state of the logging tasks: their errors, their recoveries and their statuses.
 */
public interface ErrorListener {

	public void errorOccurred(PeriodicRecord pr, String tableName, String reason, int state);

	public void resetError(PeriodicRecord pr);

	public void setVariable(String controlName, int value);

	public void lastActionDone(PeriodicRecord task);

	public void lastActionButNotALogDone(PeriodicRecord task, String reason, String details);
}
