/*
 * Synchronized FIFO queue of Job objects chained through their next fields. add appends at the
 * tail and wakes one waiter, and getAJob blocks until a job is present. Once stop is called, every
 * waiting and later getAJob call returns null.
 */
package com.zentevo.services.datalogging;

import org.apache.log4j.Category;

public class JobList
{
	 // logger
    private static final Category cat =
        Category.getInstance(JobList.class.getName());

    private Job head = null;
    private Job tail = null;
    private boolean stop = false;

    public synchronized void add(Job job)
    {
	// Clearing next keeps a reused job from carrying a stale chain into the queue.
	job.next = null;

	if( tail == null)
	    {	
		head = job;
		tail = job;
	    }
	else
	    {
		tail.next = job;
		tail = job;
	    }
	
	notify();
    }
    
    public synchronized void stop()
    {
    	stop = true;
    	notifyAll();
    }
    
    public synchronized Job getAJob() 
    {	
		while (!stop) {
			
			if (head == null && tail==null) {
				try 
				{
					wait();
				}
				catch(InterruptedException e)
				{
				}
			}				
			
			if (stop)
				return( null );
	
			Job job = head;
			if (head == tail)
			{
				head = null;
				tail = null;
			}
			else
			{
				head = head.next;
			}
	
			if( job != null )
				return (job);
		}
		return null;
    }
}
