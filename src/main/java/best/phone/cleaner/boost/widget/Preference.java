/*
 * Every constructor passes to init, which lays the row out horizontally with padding from dimens,
 * inflates widget_preference into this view, finds its three children and then reads the layout
 * attributes. The switch's state is reached only through setChecked, isChecked and
 * setOnCheckedChangeListener, which forward to the SwitchCompat.
 */
package best.phone.cleaner.boost.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import best.phone.cleaner.boost.R;

/**
 * A settings row: a title, a summary under it (hidden while empty) and, with prefShowSwitch, a
 * switch at the end. A tap on a switch row flips the switch. Layout attributes: android:title,
 * android:summary, app:prefShowSwitch.
 */
public class Preference extends LinearLayout {

    private TextView titleView;
    private TextView summaryView;
    private SwitchCompat switchView;

    public Preference(Context context) {
        super(context);
        // With no AttributeSet the styled attributes give their defaults: no title, no summary and
        // no switch.
        init(null);
    }

    public Preference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public Preference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.settings_row_padding);
        // Vertical padding is half the horizontal: a 16 px dimension gives 16 px left and right, 8
        // px top and bottom.
        setPadding(padding, padding / 2, padding, padding / 2);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.settings_row_min_height));
        // The inflated layout must hold the three ids looked up below, or the text and switch
        // calls that follow fail on null.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_preference, this, true);
        titleView = findViewById(R.id.pref_title_tv);
        summaryView = findViewById(R.id.pref_summary_tv);
        switchView = findViewById(R.id.pref_switch);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Preference);
        titleView.setText(a.getText(R.styleable.Preference_android_title));
        // Goes through setSummary so an absent summary hides its view from the start.
        setSummary(a.getText(R.styleable.Preference_android_summary));
        boolean showSwitch = a.getBoolean(R.styleable.Preference_prefShowSwitch, false);
        // Recycled only after every value is read; the TypedArray must not be read after recycle.
        a.recycle();

        if (showSwitch) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A toggle changes the switch itself, so a listener set on the switch also
                    // hears taps on the rest of the row.
                    switchView.toggle();
                }
            });
        } else {
            // The hidden switch stays in the view, so setChecked and isChecked still work on a row
            // that shows no switch.
            switchView.setVisibility(GONE);
        }
    }

    public void setSummary(CharSequence summary) {
        summaryView.setText(summary);
        // Both null and an empty text hide the summary.
        summaryView.setVisibility(TextUtils.isEmpty(summary) ? GONE : VISIBLE);
    }

    /**
     * Sets the switch; a listener already set hears it.
     */
    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(listener);
    }
}
