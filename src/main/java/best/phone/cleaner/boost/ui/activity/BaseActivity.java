package best.phone.cleaner.boost.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import best.phone.cleaner.boost.R;

/**
 * Base of the app's screens: sets the layout that getLayoutId names, paints the status bar in the
 * theme color, then lets the screen look up its views in initView.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected int themeColor;

    public abstract int getLayoutId();

    public abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeColor = getResources().getColor(R.color.color_main);
        setContentView(getLayoutId());
        setStatusBarColor(themeColor);
        initView();
    }

    public void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Makes color the screen's theme color and paints the status bar with it.
     */
    public void applyThemeColor(int color) {
        themeColor = color;
        setStatusBarColor(color);
    }
}
