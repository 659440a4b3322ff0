package com.zentevo.services.datalogging;

import org.apache.log4j.Category;

/**
 * This class deploys a List of Jobs. It's a Team of "Jobs Workers".<br>
 * This team performs the jobs contained in the JobList.<br><br>
 *
 */
public class JobThreadPool
{
  private static final Category cat = Category.getInstance(PeriodicRecordRam.class.getName());
  private volatile JobList jobList=new JobList();
  private ThreadFromJobThreadPool[] threads;
  private ErrorListener listener;
  private volatile boolean stop=false;
  /**
   * It creates a Team of threads defined by nbrThreads parameter.<br>
   * The errorListener is a class able to detect an error concerning the size of the RAM.
   *
   * @param nbrThreads for example if you want 6 threads to be in the team.
   * @param errorListener Just an errorListener
   */
  public JobThreadPool(int nbrThreads,ErrorListener errorListener)
  {
    stop=false;
    listener=errorListener;
    // Zero threads leaves no worker, so added jobs are never run; a negative count makes the array
    // allocation throw.
    threads=new ThreadFromJobThreadPool[nbrThreads];
	for (int i=0;i<nbrThreads;i++)
	{
		threads[i]=new ThreadFromJobThreadPool(this);
	}
	// Every worker reads this pool's jobList and stop, and both are set before the first thread
	// starts.
	for (int i=0;i<nbrThreads;i++)
	{
		threads[i].start();
	}
  }
  /**
   * Add a job to the queue of jobs.
   *
   * @param job A job object
   */
  public void addJob(Job job)
  {
    jobList.add(job);
  }

  /**
   * It stops the JobThreadPool.<br>
   * The queue of jobs is stopped and released.<br>
   * The worker threads leave their loop and are released.
   */
  public void cancel()
  {
    // Workers test stop only between jobs, so a job that is running finishes first.
    stop=true;
    jobList.stop();
    jobList=null;
    for (int i=0;i<threads.length;i++)
	{
		// This only drops the pool's references; each worker ends on its own once it sees stop.
		threads[i]=null;
	}
  }

  /**
   * A job worker in a JobWorkerPool.
   */
  private static class ThreadFromJobThreadPool extends Thread
  {
    private final JobThreadPool pool;

    private ThreadFromJobThreadPool(JobThreadPool jwp)
    {
      super();
      pool=jwp;
    }
    public void run()
	{
      while (!pool.stop)
      {
        try
        {
          // Any Exception thrown by a job is swallowed, so the worker goes on with the next job.
          pool.jobList.getAJob().doJob();
        }
        catch (Exception e)
        {
          // failures of a single job are ignored so the worker keeps running
        }
        catch (OutOfMemoryError e)
        {
		  // After an OutOfMemoryError the worker reports code 14 and keeps looping.
		  cat.error("OUT OF MEMORY");
          pool.listener.errorOccured(ErrorListener.RAM_FULL,"RAM FULL");
        }
      }
    }
  }
}
