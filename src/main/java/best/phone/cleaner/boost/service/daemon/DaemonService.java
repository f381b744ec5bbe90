package best.phone.cleaner.boost.service.daemon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import best.phone.cleaner.boost.service.ControlService;

/**
 * A second sticky service: each time the system starts or restarts it, it starts ControlService
 * again.
 */
public class DaemonService extends Service {

    public static void start(Context context) {
        context.startService(new Intent(context, DaemonService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ControlService.startIfNeeded(this);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
