/*
 * Shows the current emergency contact received in the "emergency" extra, or an empty state with a
 * bind button when no valid contact is passed. Both the change button and the bind button open
 * BindingEmergencyContactActivity for a result, passing the current contact so that screen is
 * filled in. A returned contact replaces mEmergency, is redrawn and sets isModified. Leaving by
 * the home button or by back returns that contact under "emergency" with RESULT_OK, but only when
 * isModified is set. mEmergency and isModified are kept across recreation through the saved
 * instance state.
 */
package com.transsion.xuanniao.account.bind.contact.view;

import app.account.popup.DebouncedClickListener;
import app.account.email.AccountUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.model.data.EmergencyListRes;

import java.io.Serializable;

public class ManageEmergencyContactActivity extends BaseActivity {
    /**
     * Used both to start BindingEmergencyContactActivity and to recognize its result.
     */
    public int requestCode = 1001;
    public EmergencyListRes.Emergency mEmergency;
    /**
     * Set only when a contact comes back from the binding screen. Otherwise no result is set on
     * exit, and the caller gets Android's default RESULT_CANCELED.
     */
    public boolean isModified = false;
    public BidiFormatter bidiFormatter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_manage_emergency_contact);
        Intent intent = getIntent();
        Serializable serializable = intent.getSerializableExtra("emergency");
        if (serializable instanceof EmergencyListRes.Emergency) {
            mEmergency = (EmergencyListRes.Emergency) serializable;
        }
        getActionBar().setTitle(getString(R.string.xn_emergency_contact));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // A null contact, as when the extra is missing or of another type, draws the unbound
        // state.
        showEmergency(mEmergency);
    }

    @Override
    public void onResume() {
        super.onResume();
        View bottomHolder = findViewById(R.id.placeholder);
        ViewGroup.LayoutParams params = bottomHolder.getLayoutParams();
        params.height = getNavigationBarHeight();
        bottomHolder.setLayoutParams(params);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (isModified) {
                Intent intent = new Intent();
                // The result must be set before finish() for the caller to receive it.
                intent.putExtra("emergency", mEmergency);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Other request codes, RESULT_CANCELED, and data without an Emergency extra all leave the
       // contact and isModified unchanged.
       if (requestCode == this.requestCode) {
           if (resultCode == RESULT_OK) {
               if (data != null) {
                   Serializable serializable = data.getSerializableExtra("emergency");
                   if (serializable instanceof EmergencyListRes.Emergency) {
                       isModified = true;
                       mEmergency = (EmergencyListRes.Emergency) serializable;
                       showEmergency(mEmergency);
                   }
               }
           }
       }
   }

    @Override
    public void onBackPressed() {
        // Sets the result before super, whose default handling finishes the activity.
        if (isModified) {
            Intent intent = new Intent();
            intent.putExtra("emergency", mEmergency);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Left out when null, so the containsKey check in onRestoreInstanceState skips it.
        if (mEmergency != null) {
            outState.putSerializable("emergency", mEmergency);
        }
        outState.putBoolean("isModify", isModified);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("emergency")) {
            mEmergency = (EmergencyListRes.Emergency) savedInstanceState.getSerializable("emergency");
            showEmergency(mEmergency);
        }
        // A missing "isModify" key reads as false.
        isModified = savedInstanceState.getBoolean("isModify");
    }

    // Shows either the bound contact's details or the empty "not bound" state
    public final void showEmergency(EmergencyListRes.Emergency emergency) {
        // Also serves as the bound/unbound flag for the visibility toggles below.
        int nameVisible = View.GONE;
        TextView nameView = findViewById(R.id.name);
        if (emergency != null) {
            nameVisible = View.VISIBLE;
            if (!TextUtils.isEmpty(emergency.phone)) {
                bidiFormatter = BidiFormatter.getInstance();
                findViewById(R.id.phoneL).setVisibility(View.VISIBLE);
                TextView phoneView = findViewById(R.id.phone);
                // The result of formatPhone is wrapped as left-to-right text, so the digits and
                // dash keep their order in right-to-left layouts.
                phoneView.setText(bidiFormatter.unicodeWrap(AccountUtils.formatPhone(emergency.phone), TextDirectionHeuristics.LTR));
            } else {
                findViewById(R.id.phoneL).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(emergency.email)) {
                findViewById(R.id.emailL).setVisibility(View.VISIBLE);
                TextView emailView = findViewById(R.id.email);
                emailView.setText(emergency.email);
            } else {
                findViewById(R.id.emailL).setVisibility(View.GONE);
            }

            nameView.setText(emergency.userName);
        }
        // With a null contact, phoneL and emailL keep their current visibility, while the name,
        // attention, label and change views are hidden.
        findViewById(R.id.nameL).setVisibility(nameVisible);
        findViewById(R.id.attentionL).setVisibility(nameVisible);
        findViewById(R.id.addLabel).setVisibility(nameVisible);
        findViewById(R.id.changeBtn).setVisibility(nameVisible);
        // Both buttons get a new ChangeClickListener on each call, and only the button that
        // matches the state is visible.
        findViewById(R.id.changeBtn).setOnClickListener(new ChangeClickListener());
        // The unbound tips, empty logo and bind button are shown exactly when the name row is
        // hidden.
        findViewById(R.id.unboundTips).setVisibility(nameVisible == View.VISIBLE ? View.GONE : View.VISIBLE);
        findViewById(R.id.emptyLogo).setVisibility(nameVisible == View.VISIBLE ? View.GONE : View.VISIBLE);
        findViewById(R.id.bindBtn).setVisibility(nameVisible == View.VISIBLE ? View.GONE : View.VISIBLE);
        findViewById(R.id.bindBtn).setOnClickListener(new ChangeClickListener());
    }

    public class ChangeClickListener extends DebouncedClickListener {
        public final ManageEmergencyContactActivity activity = ManageEmergencyContactActivity.this;
        @Override
        public void onDebouncedClick(View v) {
            // Both buttons lead to the same binding screen. With no contact, the intent carries no
            // extra and that form starts empty.
            if (v.getId() == R.id.changeBtn || v.getId() == R.id.bindBtn) {
                Intent intent = new Intent(activity, BindingEmergencyContactActivity.class);
                if (activity.mEmergency != null) {
                    intent.putExtra("emergency", activity.mEmergency);
                }
                // Started on the enclosing activity with its requestCode, so the result arrives in
                // that activity's onActivityResult.
                startActivityForResult(intent, requestCode);
            }
        }
    }
}
