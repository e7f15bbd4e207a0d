/*
 * Collects a name plus a phone number and/or an email for an emergency contact, and submits them
 * through ContactPresenter, which calls back into this activity through the ContactView methods.
 * An existing contact passed in the "emergency" extra fills the three inputs and sets the
 * presenter's country code. One text watcher re-checks all three fields after each edit to enable
 * the bind button, and the click handler repeats the format checks before it submits. Country
 * codes and contact picks come back through onActivityResult and onRequestPermissionsResult.
 * onSuccess returns the new contact to the caller under the same "emergency" key.
 */
package com.transsion.xuanniao.account.bind.contact.view;

import app.contact.bind.listener.ContactSelectListener;
import app.contact.bind.listener.ContactFieldsListener;
import app.contact.bind.listener.EmailFocusListener;
import app.contact.bind.listener.CountryPickerListener;
import app.contact.bind.presenter.ContactPresenter;
import app.contact.bind.presenter.ContactView;
import app.account.popup.DebouncedClickListener;
import app.account.email.AccountUtils;
import app.account.center.ui.ContactPicker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.ContactInput;
import com.transsion.xuanniao.account.comm.widget.EmailInput;
import com.transsion.xuanniao.account.comm.widget.PhoneInput;
import com.transsion.xuanniao.account.model.data.EmergencyListRes;

import java.io.Serializable;

import tech.palm.lib.athena.AthenaImpl;

public class BindingEmergencyContactActivity extends BaseActivity implements ContactView{
    public ContactInput contactInput;
    public PhoneInput phoneInput;
    public EmailInput emailInput;
    public static int emergencyRequestCode;
    public ContactPresenter presenter;
    public RelativeLayout inputLayout;
    public int originalEmailBottom = 0;
    public int space = 0;
    /**
     * Request code that onActivityResult matches to read a picked country code from the "key_cc"
     * extra.
     */
    public int requestCode = 1001;
    public ContactPicker permissionHelper;
    /**
     * Set in onStop when the email suggestion popup was open, so that onResume shows the popup
     * again once; onResume clears it after use.
     */
    public boolean restoreFocus = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_binding_emergency_contact);
        presenter = new ContactPresenter();
        // Links the presenter to this ContactView before any presenter method below is called.
        presenter.view = this;
        Intent intent = getIntent();
        Serializable serializable = intent.getSerializableExtra("emergency");
        if (serializable instanceof EmergencyListRes.Emergency) {
            EmergencyListRes.Emergency emergency = (EmergencyListRes.Emergency) serializable;
            presenter.emergency = emergency;
            String phone = emergency.phone;
            // The stored phone has the form "<country code>-<number>"
            String cc = "";
            if (!TextUtils.isEmpty(phone) && phone.contains("-")) {
                // For "86-12345678" this yields "86". Without a dash, cc stays "" and the
                // presenter's country code is set to "".
                cc = phone.substring(0, phone.indexOf("-"));
            }
            presenter.countryCode = cc;
        }
        getActionBar().setTitle(getString(R.string.xn_add_to_account));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        inputLayout = findViewById(R.id.inputL);
        contactInput = findViewById(R.id.contactInput);
        phoneInput = findViewById(R.id.phoneInput);
        emailInput = findViewById(R.id.emailInput);
        // Runs after the country code is set above, so the prefix matches the passed contact.
        phoneInput.setCc(presenter.getPhonePrefix());
        contactInput.setStartLogoVisible(View.VISIBLE);
        findViewById(R.id.bindBtn).setOnClickListener(new BindClickListener());
        // Permission and contact-pick results reach this helper from onRequestPermissionsResult
        // and onActivityResult.
        permissionHelper = new ContactPicker(this, new ContactFieldsListener(this));
        phoneInput.setInputListener(new CountryPickerListener(this));
        contactInput.setClickContact(new ContactSelectListener(this));
        emailInput.setAssociationListener(new EmailFocusListener(this));
        // One watcher is shared by all three fields, so an edit in any of them re-evaluates the
        // whole bind-button rule.
        ContactTextWatcher contactTextWatcher = new ContactTextWatcher();
        contactInput.edit.addTextChangedListener(contactTextWatcher);
        phoneInput.edit.addTextChangedListener(contactTextWatcher);
        emailInput.edit.addTextChangedListener(contactTextWatcher);

        contactInput.setText(presenter.emergency != null ? presenter.emergency.userName : "");
        // Keeps only the part after the first dash. "86-12345678" gives "12345678", while "86-", a
        // null or empty phone, or a phone with no dash gives "".
        phoneInput.setText((presenter.emergency == null || TextUtils.isEmpty(presenter.emergency.phone) || !presenter.emergency.phone.contains("-")) ? "" : presenter.emergency.phone.split("-").length > 1 ? presenter.emergency.phone.split("-")[1] : "");
        emailInput.setText(presenter.emergency != null ? presenter.emergency.email : "");

        AthenaImpl.getInstance(this).addEmergencyShow();
    }
    @Override
    public void onResume() {
        super.onResume();
        View bottomHolder = findViewById(R.id.placeholder);
        ViewGroup.LayoutParams params = bottomHolder.getLayoutParams();
        params.height = getNavigationBarHeight();
        bottomHolder.setLayoutParams(params);

        // Re-show the email suggestions that were dismissed in onStop
        if (emailInput != null &&
                !TextUtils.isEmpty(emailInput.getText()) && emailInput.getEdit().hasFocus() && restoreFocus) {
            restoreFocus = false;
            emailInput.showAssociation();
        }
    }


    @Override
    public boolean isTouchOutsideView(View view, MotionEvent event) {
        // Returns true only when the touch lands outside all three edit fields; the passed view is
        // not consulted.
        return !(isTouchInsideView(contactInput.getEdit(), event) ||
                isTouchInsideView(phoneInput.getEdit(), event) ||
                isTouchInsideView(emailInput.getEdit(), event));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finish() closes the screen without setting a result, and the item still goes on to
            // the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards every permission result, with its request code, to the contact picker.
        permissionHelper.onPermissionResult(requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with non-null data updates the country code; if the "key_cc" extra is
        // missing, the code becomes null.
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String countryCode = data.getStringExtra("key_cc");
                    presenter.countryCode = countryCode;
                    phoneInput.setCc(presenter.getPhonePrefix());
                }
            }
        }
        // Runs for every request code and result code, including the country-code request, and
        // data may be null here.
        permissionHelper.handleContactResult(requestCode, data);
    }

    @Override
    public String getUserName() {
        // Not trimmed, unlike getEmail.
        return contactInput.getText();
    }

    @Override
    public String getEmail() {
        return emailInput.getText().trim();
    }

    @Override
    public String getPhone() {
        // Builds the same "<code>-<number>" form that onCreate parses. "86" and "12345678" give
        // "86-12345678"; an empty number gives "86-".
        return presenter.getCountryCode() +  "-" + phoneInput.getText();
    }

    @Override
    public CharSequence getPhoneInput() {
        return phoneInput.getText();
    }

    @Override
    public void onSuccess() {
       EmergencyListRes.Emergency emergency = new EmergencyListRes.Emergency();
        emergency.id = presenter.getContactId();
        emergency.email = getEmail();
        // An empty number stores "" rather than a bare prefix such as "86-".
        emergency.phone = TextUtils.isEmpty(phoneInput.getText()) ? "" : getPhone();
        emergency.userName = contactInput.getText();
        Intent intent = new Intent();
        // ManageEmergencyContactActivity reads this same key in its onActivityResult.
        intent.putExtra("emergency", emergency);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("contact", contactInput.getText());
        outState.putString("phone", phoneInput.getText());
        outState.putString("email", emailInput.getText());
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String contact = AccountUtils.castIfInstance(savedInstanceState.get("contact"), String.class);
        contactInput.setText(contact);
        String phone = AccountUtils.castIfInstance(savedInstanceState.get("phone"), String.class);
        phoneInput.setText(phone);
        String email = AccountUtils.castIfInstance(savedInstanceState.get("email"), String.class);
        emailInput.setText(email);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses the popup while the activity is stopped and records that it was open, for
        // onResume.
        if (emailInput != null && emailInput.isAssociationShowing()) {
            restoreFocus = true;
            emailInput.dismissAssociation();
        }
    }

    public class ContactTextWatcher implements TextWatcher {
        public final BindingEmergencyContactActivity activity = BindingEmergencyContactActivity.this;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // A name plus a valid phone or email is required to enable binding
            boolean isEnable = activity.contactInput.getText().trim().length() > 0 && (activity.phoneInput.getText().matches("^[0-9]{6,15}$") || activity.emailInput.getText().trim().matches("^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-])+\\.([A-Za-z]{2,6})$"));
            findViewById(R.id.bindBtn).setEnabled(isEnable);
        }
    }
    public class BindClickListener extends DebouncedClickListener {
        public final BindingEmergencyContactActivity activity = BindingEmergencyContactActivity.this;
        @Override
        public void onDebouncedClick(View v) {
            if (v.getId() == R.id.bindBtn) {
                AthenaImpl.getInstance(activity).addEmergencyAddCl();
                // An empty field skips its check, so only the watcher's rule applies to it. A
                // non-empty phone or email in a bad format stops here with a toast, before submit.
                if (!TextUtils.isEmpty(activity.phoneInput.getText()) && !activity.phoneInput.getText().matches("^[0-9]{6,15}$")) {
                    activity.showToast(activity.getString(R.string.xn_phone_not_exist));
                    return;
                }
                // Emptiness is tested on the raw text but the format on the trimmed getEmail
                // value, so leading or trailing spaces do not fail the check.
                if (!TextUtils.isEmpty(activity.emailInput.getText()) && !activity.getEmail().matches("^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-])+\\.([A-Za-z]{2,6})$")) {
                    activity.showToast(activity.getString(R.string.xn_email_not_exist));
                    return;
                }
                activity.presenter.submit();
            }
        }
    }
}
