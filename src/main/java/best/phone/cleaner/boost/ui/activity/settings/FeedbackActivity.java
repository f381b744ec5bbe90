/*
 * Collects free text and hands it to an e-mail app. The activity is the single click listener for
 * both the back and send buttons, which onClick tells apart by view id. sendFeedback trims the
 * text and refuses an empty one. Otherwise it builds a mailto intent with the recipient from a
 * string resource, a subject formatted with the app name and the text as body. The analytics event
 * is logged only when an app accepted the intent.
 */
package best.phone.cleaner.boost.ui.activity.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import best.phone.cleaner.boost.R;
import best.phone.cleaner.boost.analytics.Analytics;
import best.phone.cleaner.boost.ui.activity.BaseActivity;

/**
 * Feedback page: the written text is handed to an e-mail app (ACTION_SENDTO mailto:). An empty
 * text is refused with a toast.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private EditText feedbackEdit;

    public static void start(Context context) {
        Intent starter = new Intent(context, FeedbackActivity.class);
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initView() {
        findViewById(R.id.tool_bar_main_ll).setBackgroundColor(themeColor);
        ((TextView) findViewById(R.id.enter_title_tv)).setText(R.string.feedback_title);
        findViewById(R.id.back_btn).setOnClickListener(this);

        feedbackEdit = findViewById(R.id.feedback_et);
        findViewById(R.id.feedback_send_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view id fall through and do nothing.
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.feedback_send_btn:
                sendFeedback();
                break;
        }
    }

    private void sendFeedback() {
        // Trimmed so that whitespace-only input counts as empty: "   " becomes "" and only the
        // toast is shown.
        String text = feedbackEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // ACTION_SENDTO with a mailto URI is resolved only by apps that handle mailto, so general
        // share targets are not offered.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT,
                getString(R.string.feedback_subject, getString(R.string.app_name)));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // With no mailto handler startActivity throws ActivityNotFoundException; the catch shows a
        // toast, and the analytics line below is skipped.
        try {
            startActivity(intent);
            // Logged once an e-mail app has been opened; it does not mean the mail was actually
            // sent.
            Analytics.logEvent("setting_category", "feedback_send");
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.feedback_no_email_app, Toast.LENGTH_SHORT).show();
        }
    }
}
