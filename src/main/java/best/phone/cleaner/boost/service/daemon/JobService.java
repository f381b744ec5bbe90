package best.phone.cleaner.boost.service.daemon;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import best.phone.cleaner.boost.service.ControlService;

/**
 * A periodic job (Lollipop and newer) that starts ControlService again whenever it runs.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobService extends android.app.job.JobService {
    private static final int JOB_ID = 1001;
    /** 15 minutes, the shortest period from Android N on. */
    private static final long PERIOD = 15 * 60 * 1000L;

    public static void start(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, JobService.class))
                .setPeriodic(PERIOD)
                .build();
        scheduler.schedule(job);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        ControlService.startIfNeeded(this);
        // the work is done: nothing keeps running for this job
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
