/*
 * Quick-introduction screen that builds its text from string resources and a value from
 * CloudConfigRes, and marks in SharedPreferences that it has been shown. The security paragraph
 * ends with a coloured, debounced see-more link that opens the privacy center. On each resume, a
 * bottom placeholder is resized to the navigation bar height, and the visibility of the login
 * button is kept across recreation through the saved instance state.
 */
package com.transsion.xuanniao.account.help.view;

import app.account.popup.DebouncedClickSpan;
import app.account.popup.HighlightLinkMovementMethod;
import app.nonet.web.PrivacyCenterClickListener;
import app.nonet.web.QuickUnderstandClickListener;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;

import tech.palm.lib.athena.AthenaImpl;

/**
 * 快速了解
 */
public class QuickUnderstandActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_quick_understand);
        getActionBar().setTitle(getString(R.string.xn_quick_understand));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        TextView title = findViewById(R.id.title);
        title.setText(getString(R.string.xn_quick_understand_app));

        // Opened once and reused below to set the read_quick flag.
        SharedPreferences sp = getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);

        String support = CloudConfigRes.support(this);
        // The support value from CloudConfigRes is filled into the first update paragraph.
        String update1 = getFormattedString(R.string.xn_update_detail_1, support);
        String update2 = getString(R.string.xn_update_detail_2);
        String update3 = getString(R.string.xn_update_detail_3);

        boolean fromOobe = getIntent().getBooleanExtra("is_oobe", false);

        // 记录是否展示过快速了解
        SharedPreferences.Editor editor = sp.edit();
        // Set to true on every visit; nothing here ever clears it.
        editor.putBoolean("read_quick", true);
        editor.apply();

        findViewById(R.id.login).setOnClickListener(new QuickUnderstandClickListener(this));
        TextView tvUpdate = findViewById(R.id.updateDetail);
        // The three update paragraphs are separated by blank lines.
        tvUpdate.setText(update1 + "\n\n" + update2 + "\n\n" + update3);

        TextView tvSafe = findViewById(R.id.safeDetail);
        String content = getString(R.string.xn_safe_detail);
        String more = getString(R.string.xn_see_more);
        // The trailing space lies outside both spans, which cover only the see-more text; with
        // content of 40 chars and see-more of 8, both cover 40 to 48.
        SpannableString string = new SpannableString(content + more + " ");
        int color = getColor(R.color.os_platform_basic_color_selector);
        string.setSpan(new ForegroundColorSpan(color), content.length(), content.length()
                + more.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new DebouncedClickSpan(this, new PrivacyCenterClickListener(this)),
                content.length(), content.length() + more.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Sets the movement method that handles taps on the link span inside the TextView.
        tvSafe.setMovementMethod(HighlightLinkMovementMethod.getSharedInstance());
        tvSafe.setText(string);

        // 快速了解页展示
        AthenaImpl.getInstance(this).pidIntroduceShow(getIntent().getStringExtra("source"));
    }

    @Override
    public void onResume() {
        super.onResume();
        View placeholder = findViewById(R.id.placeholder);
        ViewGroup.LayoutParams vlp = placeholder.getLayoutParams();
        // Recomputed on every resume so the placeholder keeps space clear above the navigation
        // bar.
        vlp.height = getNavigationBarHeight();
        placeholder.setLayoutParams(vlp);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the raw visibility constant so it can be restored exactly.
        outState.putInt("showBtn", findViewById(R.id.login).getVisibility());
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so the saved visibility overrides the layout default.
        findViewById(R.id.login).setVisibility(savedInstanceState.getInt("showBtn"));
    }

}
