/*
 * Abstract base for background tasks that run their work only after passing two gates. Each entry
 * point first calls the subclass's `init` to get the task name, then checks the stored
 * action-enabled flag and whether the business interval has elapsed. When both pass, `doBusiness`
 * is wrapped in a `BusinessRunnable` and handed to `CommonUtils.execute`. The runnable catches
 * every `Throwable` from `doBusiness` and prints it, so no failure escapes the task.
 */
package cn.jiguang.privates.core;

import android.content.Context;

public abstract class ActionTask
{
  public static final boolean IS_FOR_ANALYSIS_USE = false;
  public static final boolean IS_FOR_GOOGLE_USE = true;
  public static final boolean IS_FOR_HNNX_USE = false;
  public static final boolean IS_FOR_REPORT_USE = false;
  public static final String TAG = "JCommon";

  protected abstract void doBusiness(Context context);

  /**
   * Passes the fixed key "JCommon" to `CommonUtils.execute`, whichever task is running.
   */
  public void executeAction(final Context context) {
    String name = init(context);
    final boolean actionEnable = isActionEnable(context, name);
    boolean businessEnable = isBusinessEnable(context, name);
    JLog.d(TAG, "executeAction " + name + " isActionEnable:" + actionEnable + ",isBusinessEnables:" + businessEnable);
    if (actionEnable && businessEnable)
      CommonUtils.execute("JCommon", new BusinessRunnable(context, name));
  }

  /**
   * Same gates as `executeAction`, but passes the task's own name as the execution key.
   */
  public void executeActionSingle(Context context)
  {
    String name = init(context);
    boolean actionEnable = isActionEnable(context, name);
    boolean businessEnable = isBusinessEnable(context, name);
    JLog.d(TAG, "executeActionSingle " + name + " isActionEnable:" + actionEnable + ",isBusinessEnables:" + businessEnable);
    if (actionEnable && businessEnable)
      CommonUtils.execute(name, new BusinessRunnable(context, name));
  }

  protected abstract String init(Context context);

  protected boolean isActionEnable(Context context, String name)
  {
    return ConfigStore.isActionEnabled(context, name);
  }

  // Business runs only once the configured interval has passed since the last run.
  protected boolean isBusinessEnable(Context context, String name)
  {
    long currentTimeMillis = System.currentTimeMillis();
    long businessTime = ConfigStore.getLastBusinessTime(context, name);
    long businessInterval = ConfigStore.getBusinessInterval(context, name);
    // The comparison is strict: with interval 60000 and last time 1000, a current time of 61000
    // gives 60000 and is refused, while 61001 is allowed.
    boolean businessEnable = currentTimeMillis - businessTime > businessInterval;
    JLog.i("JCommonConfig", "is " + name + " businessTime:" + businessEnable + ",curTime:" + currentTimeMillis + ",lastBusinessTime:" + businessTime + ",businessInterval:" + businessInterval);
    return businessEnable;
  }

  /**
   * The base version returns null; subclasses may override it.
   */
  public Object transfer(Context context)
  {
    return null;
  }

  /**
   * An inner (non-static) class, so `run` can call the enclosing task's `doBusiness`.
   */
  public final class BusinessRunnable
      implements Runnable
  {
    private Context context;
    private String taskName;

    BusinessRunnable(Context context, String taskName)
    {
      this.context = context;
      this.taskName = taskName;
    }

    @Override
    public final void run()
    {
      // Catching `Throwable` keeps errors, including `Error` subclasses, from propagating out of
      // `run` on the executing thread.
      try
      {
        doBusiness(this.context);
      }
      catch (Throwable t)
      {
        t.printStackTrace();
      }
    }
  }
}
