/*
 * Creates or edits a postal address. The form is filled from an address passed in the intent, kept
 * across recreation through the saved-instance bundle, and checked on the save menu item before
 * the presenter adds or updates it. The presenter holds the chosen country, country code, phone
 * calling code and label, and reads field values back through this view's getters such as
 * getPhone. Region and calling code come back through onActivityResult under two request codes,
 * and the label comes from a popup that calls onLabelSelected. Leaving a form that has input asks
 * for confirmation first.
 */
package com.transsion.xuanniao.account.center.view;

import account.presenter.view.EditAddressPresenter;
import account.presenter.view.EditAddressView;

import app.account.center.ui.AddressFillListener;
import app.account.center.ui.BlankLayoutListener;
import app.account.center.ui.ContactInputListener;
import app.account.center.ui.ContactPicker;
import app.account.center.ui.ContactSelectListener;
import app.account.center.ui.CountryPickListener;
import app.account.center.ui.PhoneInputListener;
import app.account.center.ui.ShowPopupRunnable;
import app.account.popup.DebouncedClickListener;
import app.account.popup.LabelPopupWindow;
import app.account.email.AccountUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.widgetslib.util.Utils;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.ContactInput;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.comm.widget.NormalInput;
import com.transsion.xuanniao.account.comm.widget.PhoneInput;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;
import com.transsion.xuanniao.account.model.data.AddressesListRes;
import com.transsion.xuanniao.account.model.data.CountryData;

import java.io.Serializable;

import tech.palm.lib.athena.AthenaImpl;

/**
 * Acts as the EditAddressView for EditAddressPresenter. The presenter pulls form values through
 * the getters below and reports back through onSuccess and onLabelSelected.
 */
public class EditAddressActivity extends BaseActivity implements EditAddressView {

    /**
     * Request code for the phone calling-code result. onActivityResult reads only key_cc for this
     * code.
     */
    public int countryRequestCode = 1001;
    /**
     * Request code used when the region row opens CountrySelectActivity. onActivityResult matches
     * it to set both the region name and its code.
     */
    public int regionRequestCode = 1003;
    public ContactInput contactInput;
    public PhoneInput phoneInput;
    public NormalInput addressDetailInput;
    public NormalInput provinceInput;
    public NormalInput districtInput;
    public NormalInput postcodeInput;
    public ErrorView contactError;
    public ErrorView phoneError;
    public ErrorView regionError;
    public EditAddressPresenter presenter;
    public TextView regionText;
    public TextView labelText;
    public RelativeLayout labelLayout;
    public LabelPopupWindow labelPopup;
    public ImageView downArrow;
    public final RegionAndLabelClickListener clickListener = new RegionAndLabelClickListener();
    public ScrollView scrollView;
    public ContactPicker permissionHelper;
    /**
     * These two flags are set by the focus handlers below. ErrorHidingWatcher hides an error only
     * while its flag is true.
     */
    public boolean contactErrorShown = false;
    public boolean phoneErrorShown = false;
    /**
     * Stops a second give-up dialog from stacking on the first. The dialog's dismiss listener
     * clears it.
     */
    public boolean giveUpDialogShown = false;
    public static int requestCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.xn_activity_edit_address);
        presenter = new EditAddressPresenter();
        // The presenter reaches the form through this reference when saving. onDestroy clears it
        // again.
        presenter.view = this;
        getActionBar().setHomeAsUpIndicator(Utils.getPlatformIcon(Utils.mCloseIcon));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // The title extra is a string resource id. The default of -1 keeps the title from the
        // layout.
        int titleId = getIntent().getIntExtra("title", -1);
        if (titleId != -1) {
            getActionBar().setTitle(getString(titleId));
        }

        regionText = findViewById(R.id.region);
        contactInput = findViewById(R.id.contactInput);
        phoneInput = findViewById(R.id.phoneInput);
        addressDetailInput = findViewById(R.id.addressDetailInput);
        provinceInput = findViewById(R.id.provinceInput);
        districtInput = findViewById(R.id.districtInput);
        postcodeInput = findViewById(R.id.postcodeInput);
        contactError = findViewById(R.id.contactError);
        phoneError = findViewById(R.id.phoneError);
        regionError = findViewById(R.id.regionError);
        downArrow = findViewById(R.id.down_arrow);
        labelText = findViewById(R.id.label);
        labelLayout = findViewById(R.id.labelL);
        scrollView = findViewById(R.id.scrollView);

        contactError.setErrorText(getString(R.string.xn_full_name_empty));
        phoneError.setErrorText(getString(R.string.xn_phone_empty));
        regionError.setErrorText(getString(R.string.xn_region_empty));

        permissionHelper = new ContactPicker(this, new AddressFillListener(this));
        // Sets the calling code from the presenter's current state. An address passed in below may
        // replace it.
        phoneInput.setCc(presenter.getFormattedCountryCode());
        phoneInput.setInputListener(new CountryPickListener(this));

        // One watcher serves both fields. Any edit in either field checks both error flags.
        ErrorHidingWatcher errorHidingWatcher = new ErrorHidingWatcher();
        phoneInput.edit.addTextChangedListener(errorHidingWatcher);
        contactInput.edit.addTextChangedListener(errorHidingWatcher);

        contactInput.setClickContact(new ContactSelectListener(this));

        findViewById(R.id.regionL).setOnClickListener(clickListener);
        labelLayout.setOnClickListener(clickListener);

        phoneInput.setEditFocus(new PhoneInputListener(this));

        contactInput.setEditFocus(new ContactInputListener(this));

        // A missing extra or one of another type leaves the form blank and presenter.address null,
        // so save adds a new address instead of updating.
        Serializable intentAddress = getIntent().getSerializableExtra("address");
        if (intentAddress instanceof AddressesListRes.Address) {
            presenter.address = ((AddressesListRes.Address) intentAddress);
            presenter.countryCode = presenter.address.countryCode;
            contactInput.setText(presenter.address.userName);
            // A stored phone has the form code-number. It is split only when it has exactly two
            // parts: "234-8012345678" gives code "234" and number "8012345678", while "1-555-0100"
            // has three parts and leaves the phone field empty.
            if (presenter.address.phone != null &&
                    presenter.address.phone.contains("-")) {
                String[] phoneArray = presenter.address.phone.split("-");
                if (phoneArray.length == 2) {
                    presenter.countryCodeRaw = phoneArray[0];
                    phoneInput.setCc(presenter.getFormattedCountryCode());
                    phoneInput.setText(phoneArray[1]);
                }
            }
            presenter.country = presenter.address.country;
            presenter.countryCode = presenter.address.countryCode;
            // Dark text is applied only when a country exists. Otherwise the region row keeps its
            // look from the layout.
            if (!TextUtils.isEmpty(presenter.country)) {
                regionText.setText(presenter.address.country);
                regionText.setTextAppearance(R.style.font_black_15);
            }
            addressDetailInput.setText(presenter.address.address);
            provinceInput.setText(presenter.address.province);
            districtInput.setText(presenter.address.district);
            postcodeInput.setText(presenter.address.postalCode);
            // A label is shown only when the address has a non-empty one. Otherwise the label row
            // stays as the layout defines it.
            if (!TextUtils.isEmpty(presenter.address.label)) {
                presenter.label = presenter.address.label;
                TextView labelText = findViewById(R.id.label);
                labelText.setText(presenter.getLabel());
                labelText.setTextAppearance(R.style.font_black_15);
            }
            Switch defaultSwitch = findViewById(R.id.defaultSwitch);
            defaultSwitch.setChecked(presenter.address.defaultFlag);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // region and regionCode are written only when non-empty. Restore checks containsKey, so a
        // missing key leaves the presenter's values as they are.
        super.onSaveInstanceState(outState);
        outState.putString("contact", contactInput.getText());
        outState.putString("phone", phoneInput.getText());
        outState.putInt("labelSelect", presenter.labelIndex);
        outState.putString("label", presenter.getLabel());
        if (!TextUtils.isEmpty(presenter.country)) {
            outState.putString("region", presenter.country);
        }
        if (!TextUtils.isEmpty(presenter.countryCode)) {
            outState.putString("regionCode", presenter.countryCode);
        }
        outState.putString("address", addressDetailInput.getText());
        outState.putString("province", provinceInput.getText());
        outState.putString("district", districtInput.getText());
        outState.putString("postcode", postcodeInput.getText());
        // Saved under countryCode from presenter.getCountryCode(). Restore writes this value back
        // into countryCodeRaw.
        outState.putString("countryCode", presenter.getCountryCode());
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        contactInput.setText(AccountUtils.castIfInstance(savedInstanceState.get("contact"),
            String.class));
        phoneInput.setText(AccountUtils.castIfInstance(savedInstanceState.get("phone"),
            String.class));
        if (savedInstanceState.containsKey("region")) {
            presenter.country = savedInstanceState.getString("region");
            regionText.setText(presenter.country);
        }
        if (savedInstanceState.containsKey("regionCode")) {
            presenter.countryCode = savedInstanceState.getString("regionCode");
        }
        addressDetailInput.setText(AccountUtils.castIfInstance(savedInstanceState.get("address"),
            String.class));
        provinceInput.setText(AccountUtils.castIfInstance(savedInstanceState.get("province"),
            String.class));
        districtInput.setText(AccountUtils.castIfInstance(savedInstanceState.get("district"),
            String.class));
        postcodeInput.setText(AccountUtils.castIfInstance(savedInstanceState.get("postcode"),
            String.class));
        presenter.label = AccountUtils.castIfInstance(savedInstanceState.get("label"),
            String.class);
        // getInt returns 0 when the key is missing, and onLabelSelected treats 0 as no label.
        presenter.labelIndex = savedInstanceState.getInt("labelSelect");
        presenter.countryCodeRaw = savedInstanceState.getString("countryCode");
        phoneInput.setCc(presenter.getFormattedCountryCode());
        // With no stored label text, the label row is rebuilt from the index, which shows the
        // placeholder for 0. Otherwise the saved text is shown directly.
        if (TextUtils.isEmpty(presenter.getLabel())) {
            onLabelSelected(presenter.labelIndex);
        } else {
            labelText.setTextAppearance(R.style.font_black_15);
            labelText.setText(presenter.getLabel());
        }
    }

    @Override
    public void onRequestPermissionsResult(
        int requestCode,
        String[] permissions,
        int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on so ContactPicker can go on with contact picking once permission is
        // decided.
        permissionHelper.onPermissionResult(requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == countryRequestCode) {
            // data is read only on RESULT_OK, so a cancelled pick keeps the previous calling code.
            if (resultCode == RESULT_OK) {
                presenter.countryCodeRaw = data.getStringExtra("key_cc");
                phoneInput.setCc(presenter.getFormattedCountryCode());
            }
        } else if (requestCode == regionRequestCode) {
            if (resultCode == RESULT_OK && data != null) {
                // The displayed region name goes through CountryData.getCountryName from key_name.
                // The code is taken from key_cc as it comes.
                presenter.country = CountryData.getCountryName(this,
                    data.getStringExtra("key_name"));
                presenter.countryCode = data.getStringExtra("key_cc");
                TextView regionText = findViewById(R.id.region);
                regionText.setText(presenter.country);
                regionText.setTextAppearance(R.style.font_black_15);
                // A valid pick clears any region error left from an earlier failed save.
                regionError.setVisibility(View.INVISIBLE);
                // The picked code is saved as the pre-country code only when Athena has no current
                // code yet.
                if (TextUtils
                    .isEmpty(AthenaImpl.getInstance(getApplicationContext()).getCurrentCode())) {
                    AthenaImpl.getInstance(getApplicationContext())
                        .savePreCountryCode(data.getStringExtra("key_cc"));
                }
            }
        }
        // Runs for every request code, so ContactPicker gets the chance to handle its own contact
        // result.
        permissionHelper.handleContactResult(requestCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the listener references so the popup and presenter can no longer call back into
        // this destroyed activity.
        if (labelPopup != null) {
            labelPopup.listener = null;
        }
        if (presenter != null) {
            presenter.view = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        // The save item stays enabled. Validation happens only when it is tapped.
        menu.getItem(0).setEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            // Each check runs even after an earlier one fails, so every missing field shows its
            // error at once.
            boolean proceedSubmit = true;
            if (TextUtils.isEmpty(contactInput.getText())) {
                proceedSubmit = false;
                contactError.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(phoneInput.getText())) {
                proceedSubmit = false;
                phoneError.setVisibility(View.VISIBLE);
            } else {
                // The phone must be 6 to 15 ASCII digits only. "8012345678" passes, "12345" is too
                // short, and "+2348012345678" fails on the plus sign. Failures show a toast, not
                // the inline phone error.
                if (!phoneInput.getText().matches("^[0-9]{6,15}$")) {
                    showToast(getString(R.string.xn_phone_not_exist));
                    proceedSubmit = false;
                }
            }
            if (TextUtils.isEmpty(presenter.country)) {
                proceedSubmit = false;
                regionError.setVisibility(View.VISIBLE);
            }
            if (proceedSubmit) {
                // An address passed in is updated, otherwise a new one is added
                if (presenter.address != null) {
                    presenter.updateAddress();
                } else {
                    presenter.saveAddress();
                }
            }
            // This event is logged on every save tap, whether validation passed or not.
            AthenaImpl.getInstance(this).addressDetailCl("save");
        }
        if (item.getItemId() == android.R.id.home) {
            AthenaImpl.getInstance(this).addressDetailCl("cancel");
            // The close icon leaves at once on an empty form, otherwise it asks first. Both paths
            // still fall through to super.
            if (isFormEmpty()) {
                finish();
            } else {
                showGiveUpDialog();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back on a form with input is consumed and shows the dialog. On an empty form, back
            // falls through to default handling.
            if (!isFormEmpty()) {
                showGiveUpDialog();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public String getUserName() {
        return contactInput.getText();
    }

    @Override
    public String getAddress() {
        return addressDetailInput.getText();
    }

    @Override
    public String getPhone() {
        // Joins the code and number with a hyphen, the same form onCreate splits. Code "234" and
        // number "8012345678" give "234-8012345678".
        return presenter.getCountryCode() + "-" + phoneInput.getText();
    }

    @Override
    public String getProvince() {
        return provinceInput.getText();
    }

    @Override
    public String getDistrict() {
        return districtInput.getText();
    }

    @Override
    public String getPostalCode() {
        return postcodeInput.getText();
    }

    @Override
    public boolean isDefault() {
        Switch defaultSwitch = findViewById(R.id.defaultSwitch);
        return defaultSwitch.isChecked();
    }

    @Override
    public void onSuccess() {
        // RESULT_OK tells the starting screen that the address was saved.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onLabelSelected(int labelIndex) {
        presenter.labelIndex = labelIndex;
        // Index 0 means no label. The placeholder text is shown in a lighter style and the
        // presenter's label becomes an empty string.
        if (labelIndex == 0) {
            labelText.setText(getString(R.string.xn_please_select));
            labelText.setTextAppearance(R.style.font_black_15_t25);
            presenter.label = "";
        } else {
            // Any other index picks from the label array and must be within its bounds. Index 2
            // takes the third entry.
            presenter.label = LabelPopupWindow.getLabels(this)[labelIndex];
            labelText.setText(presenter.getLabel());
            labelText.setTextAppearance(R.style.font_black_15);
        }
    }


    @Override
    public void onLabelPopupDismissed() {
        // Hides the blank overlay that opening the popup made visible and resets the arrow icon.
        findViewById(R.id.blankL).setVisibility(View.GONE);
        downArrow.setImageResource(R.drawable.down_arrow_drawable);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean isTouchOutsideView(View currentFocus, MotionEvent ev) {
        // True only when the touch falls outside all six text fields. A touch inside any one of
        // them gives false.
        return (!isTouchInsideView(contactInput.getEdit(), ev)) &&
                (!isTouchInsideView(phoneInput.getEdit(), ev)) &&
                (!isTouchInsideView(provinceInput.getEdit(), ev)) &&
                (!isTouchInsideView(districtInput.getEdit(), ev)) &&
                (!isTouchInsideView(postcodeInput.getEdit(), ev)) &&
                (!isTouchInsideView(addressDetailInput.getEdit(), ev));
    }

    /**
     * The form counts as empty only if every text field is empty, no label is picked, no country
     * is set and the default switch is off. The calling code is not checked. Any one of these
     * failing makes back and close ask before leaving.
     */
    public final boolean isFormEmpty() {
        return (TextUtils.isEmpty(contactInput.getText())) &&
                (TextUtils.isEmpty(addressDetailInput.getText())) &&
                (TextUtils.isEmpty(phoneInput.getText())) &&
                (TextUtils.isEmpty(provinceInput.getText())) &&
                (TextUtils.isEmpty(districtInput.getText())) &&
                (TextUtils.isEmpty(postcodeInput.getText())) &&
                (presenter.labelIndex == 0) &&
                (TextUtils.isEmpty(presenter.country)) &&
                (!((Switch) findViewById(R.id.defaultSwitch)).isChecked());
    }

    public final void showGiveUpDialog() {
        if (!giveUpDialogShown) {
            // The give-up button finishes the activity. Cancel only dismisses. Touching outside
            // does not close the dialog.
            new PromptDialog.Builder(this, R.style.dialog_soft_input)
                    .setMessage(getString(R.string.xn_give_up_edit))
                    .setPositiveButton(getString(R.string.xn_give_up),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            })
                    .setNegativeButton(getString(R.string.xn_cancel), null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            EditAddressActivity.this.giveUpDialogShown = false;
                        }
                    })
                    .setCanceledOnTouchOutside(false)
                    .show();
            // The flag is set after show() and cleared in onDismiss, so repeated back presses
            // while the dialog is up create only one dialog.
            this.giveUpDialogShown = true;
        }
    }

    // Focus on the name or phone input lets typing there hide its error
    public static void onNameFocusChanged(EditAddressActivity activity, boolean hasFocus) {
        activity.contactErrorShown = hasFocus;
    }

    /**
     * Because one watcher serves both fields, these flags decide which field's error an edit may
     * hide. A field that loses focus gets false.
     */
    public static void setPhoneErrorShown(EditAddressActivity activity, boolean hasFocus) {
        activity.phoneErrorShown = hasFocus;
    }

    /**
     * One debounced listener serves both the region row and the label row. It branches on the
     * clicked view's id.
     */
    public class RegionAndLabelClickListener extends DebouncedClickListener {

        public final EditAddressActivity activity;

        public RegionAndLabelClickListener() {
            super();
            this.activity = EditAddressActivity.this;
        }

        @Override
        public void onDebouncedClick(View v) {
            if (v.getId() == R.id.regionL) {
                Intent intent = new Intent(activity, CountrySelectActivity.class);
                // Prefers the stored code and falls back to looking it up from the country name.
                // notShowCode asks the picker for names without codes.
                String regionCode = activity.presenter.countryCode;
                if (TextUtils.isEmpty(regionCode)) {
                    regionCode = CountryData.getCode(activity, activity.presenter.country);
                }
                intent.putExtra("countryCode", regionCode);
                intent.putExtra("notShowCode", true);
                activity.startActivityForResult(intent, activity.regionRequestCode);
            } else if (v.getId() == R.id.labelL) {
                // Shows the blank overlay and adds a layout listener on the scroll view before the
                // popup opens.
                activity.findViewById(R.id.blankL).setVisibility(View.VISIBLE);
                activity.scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new BlankLayoutListener(activity));
                // The popup is built once and then reused. Its width is copied from the label row
                // only when it is first built.
                if (activity.labelPopup == null) {
                    activity.labelPopup =
                        new LabelPopupWindow(activity, null, 0, R.style.label_popupWindow);
                    activity.labelPopup.listener = activity;
                    activity.labelPopup.setWidth(activity.labelLayout.getWidth());
                }
                // The popup is shown through a runnable posted 120 ms later, not shown right away.
                activity.scrollView.postDelayed(new ShowPopupRunnable(activity), 120L);
            }
        }
    }

    /**
     * Only afterTextChanged acts. The other two callbacks are empty.
     */
    public class ErrorHidingWatcher implements TextWatcher {

        public final EditAddressActivity activity;

        public ErrorHidingWatcher() {
            this.activity = EditAddressActivity.this;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
            int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Hides only the errors whose field has focus. INVISIBLE keeps the error's space in
            // the layout.
            if (activity.contactErrorShown) {
                activity.contactError.setVisibility(View.INVISIBLE);
            }
            if (activity.phoneErrorShown) {
                activity.phoneError.setVisibility(View.INVISIBLE);
            }
        }

    }

}
