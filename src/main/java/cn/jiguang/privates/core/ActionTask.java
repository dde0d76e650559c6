package cn.jiguang.privates.core;

import android.content.Context;

/**
 * Base for a named periodic job: init supplies the name, and the job runs only when it is enabled
 * and its interval has elapsed.
 */
public abstract class ActionTask
{
  public static final boolean IS_FOR_ANALYSIS_USE = false;
  public static final boolean IS_FOR_GOOGLE_USE = true;
  public static final boolean IS_FOR_HNNX_USE = false;
  public static final boolean IS_FOR_REPORT_USE = false;
  public static final String TAG = "JCommon";

  protected abstract void doBusiness(Context paramContext);

  public void executeAction(final Context context) {
    String str = init(context);
    final boolean actionEnable = isActionEnable(context, str);
    boolean businessEnable = isBusinessEnable(context, str);
    // Both checks are evaluated and logged before the decision, even when the first one already
    // fails.
    JLog.d("JCommon", "executeAction " + str + " isActionEnable:" + actionEnable + ",isBusinessEnables:" + businessEnable);
    if ((actionEnable) && (businessEnable))
      CommonUtils.execute("JCommon", new BusinessRunnable(context, str));
  }

  public void executeActionSingle(Context context)
  {
    String str = init(context);
    boolean actionEnable = isActionEnable(context, str);
    boolean businessEnable = isBusinessEnable(context, str);
    JLog.d("JCommon", "executeActionSingle " + str + " isActionEnable:" + actionEnable + ",isBusinessEnables:" + businessEnable);
    if ((actionEnable) && (businessEnable))
      CommonUtils.execute(str, new BusinessRunnable(context, str));
  }

  protected abstract String init(Context paramContext);

  protected boolean isActionEnable(Context context, String paramString)
  {
    return ConfigStore.isActionEnabled(context, paramString);
  }

  // Business runs only once the configured interval has passed since the last run.
  protected boolean isBusinessEnable(Context context, String str)
  {
    long currentTimeMillis = System.currentTimeMillis();
    long businessTime = ConfigStore.getLastBusinessTime(context, str);
    long businessInterval = ConfigStore.getBusinessInterval(context, str);
    boolean businessEnable;
    // Strictly greater: with interval 60000 and last run at 1000, it runs only once the time
    // passes 61000. A last time of 0 makes it run right away.
    if (currentTimeMillis - businessTime > businessInterval)
      businessEnable = true;
    else
      businessEnable = false;
    JLog.i("JCommonConfig", "is " + str + " businessTime:" + businessEnable + ",curTime:" + currentTimeMillis + ",lastBusinessTime:" + businessTime + ",businessInterval:" + businessInterval);
    return businessEnable;
  }

  public Object transfer(Context context)
  {
    return null;
  }

  public final class BusinessRunnable
      implements Runnable
  {
    private Context context;
    private ActionTask owner = ActionTask.this;
    private String taskName;

    BusinessRunnable(Context context, String taskName)
    {
      this.context = context;
      this.taskName = taskName;
    }

    @Override
    public final void run()
    {
      // Any failure in doBusiness is caught and printed, so it never escapes into the executing
      // thread.
      try
      {
        this.owner.doBusiness(this.context);
        return;
      }
      catch (Throwable localThrowable)
      {
        localThrowable.printStackTrace();
      }
    }
  }
}
