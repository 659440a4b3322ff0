package com.zentevo.services.recipedb;

import java.util.Date;

/**
 * Receives the state of the database actors: their errors, their recoveries and their last actions.
 */
public interface ErrorListener {

	public void resetError(DBActor pTask);

	public void newErrorOccurred(DBActor pTask, String pName, String pMsg, int pState);

	public void errorOccurred(String pName, String pMsg, int pState);

	public void lastDBReadDone(Date pRef, String pName, String pDone);

	public void lastDBUpdateDone(Date pRef, String pName, String pDone);

	public void lastVarUpdateDone(Date pRef, String pName, String pVal);
}
