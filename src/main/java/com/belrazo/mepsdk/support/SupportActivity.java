package com.belrazo.mepsdk.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.MXSupportCategoryItemView;

/**
 * Contact support: the user picks what the message is about, writes it and sends it with the
 * device details through the mail app of their choice.
 */
public class SupportActivity extends BaseActivity implements View.OnClickListener {
    private static final int[] CATEGORIES = {
            R.string.mep_support_question, R.string.mep_support_problem, R.string.mep_support_feedback};

    private final MXSupportCategoryItemView[] categoryViews = new MXSupportCategoryItemView[CATEGORIES.length];
    private EditText messageEdit;
    private int selected;

    public static void start(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, SupportActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mep_activity_support);
        LinearLayout categoryList = (LinearLayout) findViewById(R.id.support_categories);
        for (int i = 0; i < CATEGORIES.length; i++) {
            MXSupportCategoryItemView item = new MXSupportCategoryItemView(this);
            item.setCategoryName(getString(CATEGORIES[i]));
            item.setTag(i);
            item.setOnClickListener(this);
            categoryList.addView(item);
            categoryViews[i] = item;
        }
        selectCategory(0);
        messageEdit = (EditText) findViewById(R.id.support_message);
        findViewById(R.id.support_send).setOnClickListener(this);
    }

    private void selectCategory(int index) {
        selected = index;
        for (int i = 0; i < categoryViews.length; i++) {
            categoryViews[i].setSelected(i == index);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.support_send) {
            send();
        } else if (v.getTag() instanceof Integer) {
            selectCategory((Integer) v.getTag());
        }
    }

    private void send() {
        String body = messageEdit.getText().toString()
                + "\n\n" + String.format("Device: [%s]\n", Build.MODEL)
                + String.format("OS Version: [%s]\n", Build.VERSION.RELEASE);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(CATEGORIES[selected]));
        intent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(intent, getString(R.string.Send)));
        finish();
    }
}
