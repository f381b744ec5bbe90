/*
 * Compound title bar that inflates its layout into itself and keeps references to a title text and
 * two RippleView buttons with their icons. Clicks go through RippleView's ripple-complete
 * listener, so the callbacks run after the ripple has finished, not at touch time. The icon
 * setters also make their button visible. Hiding uses GONE, so a hidden button gives up its space.
 */
package best.phone.cleaner.boost.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import best.phone.cleaner.boost.R;

/**
 * Title bar with a title and a button on each side. The left (back) button starts hidden, the
 * right one shows the info icon. Setting a button's icon also shows that button.
 */
public class MainTitle extends RelativeLayout {

    private RippleView leftButton;
    private RippleView rightButton;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private TextView titleText;

    /**
     * Every constructor ends in initView, so the child views exist whether the bar is built in
     * code or from XML.
     */
    public MainTitle(Context context) {
        super(context);
        initView(context);
    }

    public MainTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MainTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // attachToRoot true adds the layout's views under this RelativeLayout; the lookups below
        // depend on that.
        LayoutInflater.from(context).inflate(R.layout.layout_main_title, this, true);
        leftButton = findViewById(R.id.main_title_left_button);
        rightButton = findViewById(R.id.main_title_right_button);
        leftIcon = findViewById(R.id.main_title_left_icon);
        rightIcon = findViewById(R.id.main_title_right_icon);
        titleText = findViewById(R.id.main_title_text);
    }

    public void setTitle(int resId) {
        titleText.setText(resId);
    }

    public void setLeftButtonOnclickListener(RippleView.RippleCompleteListener listener) {
        // Called once a tap's ripple ends; a tap while a ripple is still running is not reported
        // again.
        leftButton.setOnRippleCompleteListener(listener);
    }

    public void setRightButtonOnclickListener(RippleView.RippleCompleteListener listener) {
        rightButton.setOnRippleCompleteListener(listener);
    }

    public void setLeftButtonIcon(Drawable drawable) {
        // Showing is part of setting the icon; to keep the button hidden, call hideLeftButton
        // afterwards.
        leftIcon.setImageDrawable(drawable);
        showLeftButton();
    }

    public void setRightButtonIcon(Drawable drawable) {
        rightIcon.setImageDrawable(drawable);
        showRightButton();
    }

    public void showLeftButton() {
        leftButton.setVisibility(VISIBLE);
    }

    public void hideLeftButton() {
        // GONE takes the button out of layout, so the title can use its space.
        leftButton.setVisibility(GONE);
    }

    public void showRightButton() {
        rightButton.setVisibility(VISIBLE);
    }

    public void hideRightButton() {
        rightButton.setVisibility(GONE);
    }
}
