package com.zentevo.services.datalogging;

import java.util.TimerTask;

import org.apache.log4j.Category;

/**
 * A new PeriodicRecordMedia is run periodically using Java Timers.<br>
 * It gives to each table the order to create a Job PeriodicWriteToMediaJob.
 *
 */
public class PeriodicRecordMedia extends TimerTask
{
  private static final Category cat = Category.getInstance(PeriodicRecordMedia.class.getName());
  Table[] tablesToWrite;
  ErrorListener errorListener;
  Datalogging dl;

  public PeriodicRecordMedia(Datalogging dlog,Table[] tables)
  {
    dl=dlog;
    tablesToWrite=tables;
  }

  /**
   * Just an errorListener to notify you of an error.
   * @param errorListener1 just a class able to detect errors.
   */
  public void setErrorListener(ErrorListener errorListener1)
  {
    this.errorListener=errorListener1;
  }

  public void run()
  {
    // An empty table array makes the tick do nothing.
    for (int i=0;i<tablesToWrite.length;i++)
	{
	  // The counter goes up once per table on each tick, so 3 tables over 2 ticks add 6. It is
	  // reported as statistic 4.
	  dl.addStatistic(4,"Total number of logs",(""+(++dl.totalLogNumberStat)));
	  tablesToWrite[i].createAWriteToMediaJob();
	}
  }
}
