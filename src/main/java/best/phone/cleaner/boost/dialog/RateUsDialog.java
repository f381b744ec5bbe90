package best.phone.cleaner.boost.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import best.phone.cleaner.boost.R;
import best.phone.cleaner.boost.analytics.Analytics;
import best.phone.cleaner.boost.utils.PreferenceUtils;

/**
 * Asks the user to rate the app. "Rate" opens the app's store page (the web page when no store
 * app is installed) and records the rating, so PreferenceUtils.shouldShowRateDialog stops asking;
 * "Later" only closes. Each showing is recorded too, so the dialog does not come back at once.
 */
public class RateUsDialog extends Dialog {

    public RateUsDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate_us);
        findViewById(R.id.rate_us_rate_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("rate_us_category", "rate_us_rate_click");
                PreferenceUtils.setRated(getContext().getApplicationContext(), true);
                openStorePage();
                dismiss();
            }
        });
        findViewById(R.id.rate_us_later_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("rate_us_category", "rate_us_later_click");
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        PreferenceUtils.setRateDialogShowTime(getContext().getApplicationContext(), System.currentTimeMillis());
    }

    private void openStorePage() {
        Context context = getContext();
        String packageName = context.getPackageName();
        try {
            context.startActivity(storeIntent("market://details?id=" + packageName));
        } catch (ActivityNotFoundException e) {
            context.startActivity(storeIntent(
                    "https://play.google.com/store/apps/details?id=" + packageName));
        }
    }

    /**
     * The store page opens in its own task.
     */
    private static Intent storeIntent(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
