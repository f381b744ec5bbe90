/*
 * Shows the list of apps that can be locked, lets the user tick them, and leads into setting a
 * lock pattern. The presenter loads the apps and reports back through showApps, setLockedCount and
 * setSelectedCount, while taps on a row call the presenter's lockApp or unlockApp. The open button
 * goes straight to SetPasswordActivity when usage access is granted. Otherwise a dialog sends the
 * user to the system settings, shows a full-screen guide overlay above them, and starts a
 * background thread that polls for the permission and launches SetPasswordActivity once it
 * appears. A SetPasswordSuccessfulEvent closes this screen without releasing the presenter.
 */
package best.phone.cleaner.boost.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import best.phone.cleaner.boost.R;
import best.phone.cleaner.boost.analytics.Analytics;
import best.phone.cleaner.boost.applock.presenter.AppLockContract;
import best.phone.cleaner.boost.applock.presenter.AppLockPresenter;
import best.phone.cleaner.boost.applock.utils.AppLockUtils;
import best.phone.cleaner.boost.event.SetPasswordSuccessfulEvent;
import best.phone.cleaner.boost.model.AppJunkEntry;
import best.phone.cleaner.boost.ui.activity.BaseActivity;
import best.phone.cleaner.boost.ui.lock.LockWindowUtils;
import best.phone.cleaner.boost.utils.AppIconLoader;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the presenter's view and also as the key and click listener of the overlay guide, so the
 * same onKey and onClick handlers close the overlay.
 */
public class OpenAppLockListActivity extends BaseActivity implements View.OnClickListener,View.OnKeyListener, AppLockContract.View {

    @BindView(R.id.app_list) RecyclerView mAppList;
    @BindView(R.id.loading_layout) View mLoadingLayout;
    @BindView(R.id.content) View mContent;
    @BindView(R.id.enter_title_tv) TextView mToolBarTitleTv;
    @BindView(R.id.tool_bar_main_ll) View mToolBarLl;
    @BindView(R.id.open_app_lock_btn) Button mOpenAppLockBtn;
    @BindView(R.id.suggest_locked_apps_num) TextView mSuggestAppsNum;
    private AppListAdapter adapter;
    private AppLockPresenter presenter;
    /**
     * Result of presenter.hasPassword() read in initView; only the value 1 changes the UI, by
     * hiding the open button.
     */
    private int state;

    /**
     * Cleared by onSetPasswordSuccessfulEvent so that onDestroy skips presenter.release() when the
     * screen closes after a password is set.
     */
    private boolean releaseOnDestroy = true;

    @OnClick(R.id.back_btn)
    void onBackBtnClicked(){
        finish();
    }

    private String title;

    /**
     * Starts this screen with FLAG_ACTIVITY_NEW_TASK, so a non-activity context can be passed; any
     * failure to start is printed and otherwise ignored.
     */
    public static void launch(Context context) {
        try {
            Intent intent = new Intent(context, OpenAppLockListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Kept so that onDestroy can dismiss the access dialog if it is still showing.
     */
    private AlertDialog dialog;

    @OnClick(R.id.open_app_lock_btn)
    void onOpenAppLockBtnClicked(){
        Analytics.logEvent("app_locker_category", "open_app_locker_btn_click");
        // Usage access decides the path: with it the user goes straight to pattern setup, and
        // without it the access dialog asks for it first.
        if (AppLockUtils.hasAccessPermission(this.getApplicationContext())){
            SetPasswordActivity.launch(OpenAppLockListActivity.this);
        }else {
            showAccessDialog();
        }
    }

    private void showAccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_lock_open_access_title,getString(R.string.app_name)))
                .setMessage(R.string.app_lock_dialog_msg)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.open_access, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Below Lollipop, tapping the positive button only closes the
                                // dialog, since no settings page is opened and no poller starts.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    AppLockUtils.openAccessSettings(OpenAppLockListActivity.this);
                                    // The flag must be set before the thread starts, because the
                                    // poller loop exits as soon as it reads false.
                                    waitingForPermission = true;
                                    // A poller that is still running is reused, so repeated taps
                                    // do not start a second thread.
                                    if (pollingThread == null || !pollingThread.isAlive()) {
                                        pollingThread = new Thread(permissionPoller);
                                        pollingThread.start();
                                    }
                                    // The overlay is added after the settings page is opened, so
                                    // it sits on top of it.
                                    showPermissionView();
                                }
                            }
                        });
        dialog = builder.show();
    }

    /**
     * Draws the guide view in a system-level window through the application's WindowManager, so it
     * stays visible while the settings screen is in front. The close-system-dialogs receiver is
     * registered before addView. If any step throws, removePermissionView undoes whatever was
     * done, including unregistering the receiver.
     */
    private void showPermissionView(){
        try {
            windowManager =  (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE) ;
            WindowManager.LayoutParams params = createLayoutParams();
            permissionView = new AppLockOpenPermissionView(this);
            permissionView.setOnKeyListener(this);
            permissionView.setFocusable(true);
            permissionView.setFocusableInTouchMode(true);
            permissionView.setOnClickListener(this);
            permissionView.playIntroAnimation();
            closeReceiver = new CloseDialogReceiver();
            registerReceiver(closeReceiver,new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            windowManager.addView(permissionView, params);
        }catch (Exception e){
            removePermissionView();
        }
    }

    /**
     * Removes the overlay when the system broadcasts that dialogs should close, as happens when
     * the user presses Home or opens the recent apps list.
     */
    class CloseDialogReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())){
                removePermissionView();
            }
        }
    }

    /**
     * Full-screen translucent layout whose window type comes from LockWindowUtils.
     * FLAG_NOT_TOUCH_MODAL together with FLAG_WATCH_OUTSIDE_TOUCH lets touches outside the view
     * reach the windows below, and FLAG_SHOW_WHEN_LOCKED keeps it above the lock screen.
     */
    private WindowManager.LayoutParams createLayoutParams() {
        int type = LockWindowUtils.getWindowType();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                type, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                , PixelFormat.TRANSLUCENT);
        return lp;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                removePermissionView();
                return true;
            default:
                break;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        removePermissionView();
    }

    /**
     * Tears down the overlay whatever state it is in. It stops the animation, fetches the
     * WindowManager again if showPermissionView never got that far, and removes the view.
     * removeView throws when the view is null or not attached, and that exception is ignored. The
     * finally block still unregisters the receiver and nulls it, so a second call does not
     * unregister twice.
     */
    private void removePermissionView(){
        try {
            if (permissionView != null){
                permissionView.stopAnimation();
            }
            if (windowManager == null) {
                windowManager = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            }
            windowManager.removeView(permissionView);
        }catch (Exception e){

        }finally {
            if (closeReceiver != null){
                unregisterReceiver(closeReceiver);
                closeReceiver = null;
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_open_applock_list_layout;
    }

    @Override
    public void initView() {
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        title = getResources().getString(R.string.applock);
        mToolBarTitleTv.setText(title);
        mToolBarLl.setBackgroundColor(getResources().getColor(R.color.open_app_lock_header_color));
        setStatusBarColor(getResources().getColor(R.color.open_app_lock_header_color));
        mAppList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AppListAdapter();
        mAppList.setAdapter(adapter);
        presenter = new AppLockPresenter(this);
        presenter.setView(this);
        // Loading starts only after the adapter and the view are in place, because the presenter
        // reports its results through showApps, setLockedCount and setSelectedCount.
        presenter.loadWhiteListApps();
        state = presenter.hasPassword();
        // A value of 1 from hasPassword hides the open button; every other value leaves the button
        // as the layout defines it.
        switch (state){
            case 1:
                mOpenAppLockBtn.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private Thread pollingThread;
    /**
     * Volatile because the poller thread reads it while the UI thread clears it in onResume and
     * onDestroy.
     */
    private volatile boolean waitingForPermission;
    private CloseDialogReceiver closeReceiver;
    private AppLockOpenPermissionView permissionView;
    private WindowManager windowManager;

    // Polls until the access permission is granted, then opens the password setup.
    private Runnable permissionPoller = new Runnable() {
        @Override
        public void run() {
            // Checks every 50 ms, about twenty times a second, until the permission appears or the
            // flag is cleared by onResume or onDestroy. Clearing the flag before launching ends
            // the loop after this pass, so SetPasswordActivity is launched once. The application
            // context works here because launch adds FLAG_ACTIVITY_NEW_TASK.
            while (waitingForPermission) {
                if (AppLockUtils.hasAccessPermission(OpenAppLockListActivity.this.getApplicationContext())) {
                    waitingForPermission = false;
                    SetPasswordActivity.launch(OpenAppLockListActivity.this.getApplicationContext());
                }
                SystemClock.sleep(50);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag ends the poller loop after its current sleep.
        waitingForPermission = false;
        try {
            if (pollingThread != null && pollingThread.isAlive()) {
                pollingThread.interrupt();
            }
        }catch (Exception e){

        }
        EventBus.getDefault().unregister(this);
        // The overlay is removed here too, since it lives in a system window that would otherwise
        // outlast the activity.
        removePermissionView();
        // Skipped after a successful password setup; see onSetPasswordSuccessfulEvent.
        if (releaseOnDestroy) {
            presenter.release();
        }
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    /**
     * Runs on an EventBus background thread when SetPasswordActivity saves a pattern; it marks the
     * presenter to be kept and then closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSetPasswordSuccessfulEvent(SetPasswordSuccessfulEvent event) {
        releaseOnDestroy = false;
        finish();
    }

    @Override
    public void showApps(List<AppJunkEntry> apps) {
        mLoadingLayout.setVisibility(View.GONE);
        mContent.setVisibility(View.VISIBLE);
        adapter.updateApps(apps);
    }

    @Override
    public void setLockedCount(int count) {
        // Shows the count of suggested locked apps as plain text.
        mSuggestAppsNum.setText(""+count);
    }

    @Override
    public void setSelectedCount(int count) {
        mOpenAppLockBtn.setText(getString(R.string.app_lock_btn_des,count));
        if (count > 0){
            mOpenAppLockBtn.setEnabled(true);
        }else {
            mOpenAppLockBtn.setEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        waitingForPermission = false;
    }

    /**
     * Holds its own list, so updateApps clears it, refills it from the presenter's list and
     * redraws every row.
     */
    class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<AppJunkEntry> apps = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AppViewHolder(LayoutInflater.from(OpenAppLockListActivity.this)
                    .inflate(R.layout.app_lock_item_layout, parent, false));
        }

        public void updateApps(List<AppJunkEntry> list){
            apps.clear();
            apps.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final AppViewHolder appHolder = (AppViewHolder) holder;
            final AppJunkEntry entry = apps.get(position);
            appHolder.icon.setImageDrawable(AppIconLoader.getAppIcon(entry.packageName));
            appHolder.name.setText(entry.label);
            if (entry.selected) {
                appHolder.switchIcon.setImageResource(R.drawable.ic_check_box_black_24dp);
            } else {
                appHolder.switchIcon.setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp);
            }
            appHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (entry.selected) {
                        presenter.unlockApp(entry);
                    } else {
                        presenter.lockApp(entry);
                    }
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return apps == null ? 0 : apps.size();
        }
    }

    /**
     * Caches the four views of one row, so binding does not search the row layout again.
     */
    static class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public View root;
        public TextView name;
        public ImageView switchIcon;

        public AppViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.app_icon);
            root = itemView.findViewById(R.id.root_view);
            name = itemView.findViewById(R.id.app_name);
            switchIcon = itemView.findViewById(R.id.app_switch);
        }
    }

}
