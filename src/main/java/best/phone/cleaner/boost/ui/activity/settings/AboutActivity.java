/*
 * Static page showing the app name and the installed version name, with a toolbar tinted by the
 * inherited themeColor and a back button that finishes the page. Only the version is read at run
 * time, from the package manager.
 */
package best.phone.cleaner.boost.ui.activity.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import best.phone.cleaner.boost.R;
import best.phone.cleaner.boost.ui.activity.BaseActivity;

/**
 * About page: the app's name and its version name.
 */
public class AboutActivity extends BaseActivity {

    public static void start(Context context) {
        Intent starter = new Intent(context, AboutActivity.class);
        // NEW_TASK is added only when the caller is not an activity, such as a service or the
        // application context; from an activity the page joins the caller's task.
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initView() {
        findViewById(R.id.tool_bar_main_ll).setBackgroundColor(themeColor);
        ((TextView) findViewById(R.id.enter_title_tv)).setText(R.string.settings_about_title);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.about_app_name_tv)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.about_version_tv))
                .setText(getString(R.string.about_version, getVersionName()));
    }

    private String getVersionName() {
        try {
            // Reads this package's own record; flag 0 asks for no extra details, since only
            // versionName is needed.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            return "";
        }
    }
}
