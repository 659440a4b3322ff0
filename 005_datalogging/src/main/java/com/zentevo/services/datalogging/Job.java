/*
 * Queue element: next links jobs inside JobList; doJob does the work.
 */
package com.zentevo.services.datalogging;

public abstract class Job
{
    Job next;

    public abstract void doJob();
}
