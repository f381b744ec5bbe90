/*
 * Shows the result of a clean or boost run: a freed-size readout or a done message, guide cards
 * for other features, and an app-lock card with up to four app icons. showWithAnimation is the
 * animated entry point: when its animator starts, it fills the view through showResult and then
 * fades and slides the whole view up into place. The feature buttons share one click listener
 * supplied through setStartExtraListener, and clearClickListeners detaches it. showResult and
 * setAppLockData only turn cards on; hideAppLockGuide turns the app-lock card off.
 */
package best.phone.cleaner.boost.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import best.phone.cleaner.boost.R;
import best.phone.cleaner.boost.model.AppJunkEntry;
import best.phone.cleaner.boost.utils.AppIconLoader;
import best.phone.cleaner.boost.utils.CleanUtils;
import best.phone.cleaner.boost.utils.FormattedSize;
import best.phone.cleaner.boost.utils.PreferenceUtils;

import java.util.List;

public class CleanResultView extends FrameLayout {

    private TextView hasDoneText;
    private LinearLayout memoryTextLayout;
    private TextView resultBoostMemText;
    private ImageView funcEntryIcon;
    private LinearLayout guideJunkClean, guidePhoneBoost, guideCpuCooler, guideAppLock;

    private TextView openBoostButton, openJunkCleanButton, openIgnoreListButton;
    private TextView openCoolerButton;
    private TextView openAppLockButton;
    private TextView appLockDes;

    private LinearLayout appsLayout;
    private ImageView appOneIcon, appTwoIcon, appThreeIcon, appMoreIcon;


    public CleanResultView(Context context) {
        super(context);
        initView();
    }

    public CleanResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CleanResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflating with attachToRoot true returns this view itself, so each lookup below searches the
     * inflated children. The other methods use these fields without null checks, so every id must
     * exist in the layout.
     */
    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_no_full_screen_result, this, true);
        hasDoneText = view.findViewById(R.id.has_done_tv);
        memoryTextLayout = view.findViewById(R.id.memory_text);
        resultBoostMemText = view.findViewById(R.id.result_boost_mem_tv);
        funcEntryIcon = view.findViewById(R.id.func_entry_icon_white);
        guideJunkClean = view.findViewById(R.id.guide_junk_clean);
        guidePhoneBoost = view.findViewById(R.id.guide_phone_boost);
        guideAppLock = view.findViewById(R.id.guide_app_lock);
        guideCpuCooler = view.findViewById(R.id.guide_cpu_cooler);
        openBoostButton = view.findViewById(R.id.open_func_boost);
        openJunkCleanButton = view.findViewById(R.id.open_func_junk_clean);
        openCoolerButton = view.findViewById(R.id.open_func_cooler);
        openIgnoreListButton = view.findViewById(R.id.open_func_ignorelist);
        openAppLockButton = view.findViewById(R.id.open_app_lock_tv);
        appLockDes = view.findViewById(R.id.app_lock_des);

        appsLayout = view.findViewById(R.id.apps_ll);
        appOneIcon = view.findViewById(R.id.app_one);
        appTwoIcon = view.findViewById(R.id.app_two);
        appThreeIcon = view.findViewById(R.id.app_three);
        appMoreIcon = view.findViewById(R.id.app_more);
    }

    public void showResult(long memorySize, String from) {
        // A from of "from_junk_clean" shows the phone-boost guide; any other value, null and empty
        // included, shows the junk-clean guide. The isEmpty check keeps a null from away from
        // equals.
        if (!TextUtils.isEmpty(from) && from.equals("from_junk_clean")) {
            funcEntryIcon.setImageDrawable(
                    ContextCompat.getDrawable(getContext(), R.drawable.ic_boost_optimize_icon));
            guidePhoneBoost.setVisibility(View.VISIBLE);

        } else {
            funcEntryIcon.setImageDrawable(
                    ContextCompat.getDrawable(getContext(), R.drawable.ic_boost_optimize_icon));
            guideJunkClean.setVisibility(View.VISIBLE);
        }
        // Zero means nothing was freed. The readout is hidden with INVISIBLE, which keeps its
        // space in the layout, and the done text is shown. Only a junk-clean run swaps in the
        // has-been-cleaned message; other sources keep the layout's text.
        if (memorySize == 0) {
            memoryTextLayout.setVisibility(INVISIBLE);
            resultBoostMemText.setVisibility(INVISIBLE);
            hasDoneText.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(from) && from.equals("from_junk_clean")) {
                hasDoneText.setText(getContext().getString(R.string.has_been_cleaned));
            }
        } else {
            // A non-zero size is split by CleanUtils.formatSize into a number and a unit, and each
            // is shown in its own text view.
            FormattedSize formattedSize = CleanUtils
                    .formatSize(getContext().getApplicationContext(), memorySize);
            TextView resultTextView = findViewById(R.id.result_mem_title_tv);
            resultTextView.setText(formattedSize.value);
            TextView unitTextView = findViewById(R.id.memory_unit);
            unitTextView.setText(formattedSize.unit);
        }

        //show cooler trigger prompt
        if (!PreferenceUtils.shouldHideCoolerGuide(getContext().getApplicationContext())) {
            // The cooler guide stays hidden only while the stored preference says so.
            guideCpuCooler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null or empty list gets the generic description. Otherwise the description takes the list
     * size as a string and is rendered as HTML, so markup in the resource applies, and the icon
     * row is shown.
     */
    public void setAppLockData(List<AppJunkEntry> list) {
        guideAppLock.setVisibility(View.VISIBLE);

        if (list == null || list.size() == 0) {
            appLockDes.setText(R.string.guide_open_app_lock_des_two);
        } else {
            String des = getResources()
                    .getString(R.string.guide_open_app_lock_des, list.size() + "");
            appLockDes.setText(Html.fromHtml(des));

            appsLayout.setVisibility(VISIBLE);

            // Slots are filled by index, and the loop stops once i passes 3. For a list of 6,
            // entries 0 to 2 give icons looked up by label, index 3 puts the fixed more image in
            // the fourth slot whatever that entry is, and index 4 breaks. Slots past a shorter
            // list are left as they were.
            for (int i = 0; i < list.size(); i++) {
                if (i > 3) {
                    break;
                }

                switch (i) {
                    case 0:
                        appOneIcon.setImageDrawable(AppIconLoader.getIcon(list.get(i).label));
                        break;
                    case 1:
                        appTwoIcon.setImageDrawable(AppIconLoader.getIcon(list.get(i).label));
                        break;
                    case 2:
                        appThreeIcon.setImageDrawable(AppIconLoader.getIcon(list.get(i).label));
                        break;
                    case 3:
                        appMoreIcon.setImageResource(R.drawable.app_lock_more_ic);
                        break;
                }
            }
        }
    }

    public void hideAppLockGuide() {
        guideAppLock.setVisibility(GONE);
    }

    /**
     * All five buttons share one listener, so the caller has to tell them apart by the clicked
     * view.
     */
    public void setStartExtraListener(OnClickListener onClickListener) {
        openBoostButton.setOnClickListener(onClickListener);
        openJunkCleanButton.setOnClickListener(onClickListener);
        openCoolerButton.setOnClickListener(onClickListener);
        openAppLockButton.setOnClickListener(onClickListener);
        openIgnoreListButton.setOnClickListener(onClickListener);
    }

    /**
     * Setting null drops the caller's listener from all five buttons, so later taps do nothing.
     */
    public void clearClickListeners() {
        openBoostButton.setOnClickListener(null);
        openJunkCleanButton.setOnClickListener(null);
        openCoolerButton.setOnClickListener(null);
        openAppLockButton.setOnClickListener(null);
        openIgnoreListButton.setOnClickListener(null);
    }


    /**
     * Slides in over 400 ms from half the display height while fading from 0 to 1; for example, a
     * 1920 px tall screen gives a 960 px start offset. The AccelerateInterpolator makes the motion
     * start slow and end fast.
     */
    public void showWithAnimation(final long size, final String from) {
        Log.d("CleanResultView", "showViewWithAnimation: " + size);
        final int translateY = getContext().getResources().getDisplayMetrics().heightPixels / 2;
        PropertyValuesHolder alphaHolder = PropertyValuesHolder
                .ofFloat(View.ALPHA, 0f, 1f);
        PropertyValuesHolder translationHolder = PropertyValuesHolder
                .ofFloat(View.TRANSLATION_Y, translateY, 0f);

        ObjectAnimator slideInAnimator = ObjectAnimator.ofPropertyValuesHolder(this, alphaHolder, translationHolder);


        slideInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                // The start values are applied before the view is made visible, so its first
                // visible frame is already offset and transparent rather than at its final place.
                setTranslationY(translateY);
                showResult(size, from);
                setAlpha(0f);
                setVisibility(View.VISIBLE);
            }
        });
        slideInAnimator.setDuration(400).setInterpolator(new AccelerateInterpolator());
        slideInAnimator.start();
    }

}
