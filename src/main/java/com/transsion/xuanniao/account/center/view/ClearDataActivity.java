/*
 * Runs the logout screen, where the user picks one cloud data category from a list and the
 * categories left unselected are passed to the cloud data clear. The categories are read once
 * through CloudUtils into the presenter and shown in a single-choice CloudItemAdapter. Pressing
 * next logs the choice and asks ICloudManager for the sync state; the answer comes back through
 * SyncStateCallback and SyncStateRunnable. proceedLogout then clears at once, sends the user to
 * verify a password, or prompts them to set one. clearData starts the clear, and the tasks run by
 * ClearDataCallback finish the logout.
 */
package com.transsion.xuanniao.account.center.view;

import account.presenter.view.AccountDialogHelper;
import account.presenter.view.ClearDataPresenter;
import account.presenter.view.ClearDataView;
import account.presenter.view.ExitSetPwdDialogListener;
import account.presenter.view.LogoutDialogListener;
import account.presenter.view.SetPwdClickListener;
import app.account.center.ui.CloudItemAdapter;
import app.account.storage.AccountStore;
import app.account.popup.DebouncedClickSpan;
import app.account.popup.HighlightLinkMovementMethod;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.CloudItem;
import com.transsion.xuanniao.account.pwd.view.VerifyPwdActivity;

import java.util.ArrayList;

import tech.palm.lib.athena.AthenaImpl;
import tech.palm.lib.cloud.ICloudManager;
import tech.palm.lib.utils.CloudUtils;

public class ClearDataActivity extends BaseActivity implements View.OnClickListener, ClearDataView {
    public ClearDataPresenter presenter;
    public CloudItemAdapter adapter;
    public AccountDialogHelper dialogHelper;
    public static int lastSyncState;

    /**
     * This is the step after the sync-state check. With loginTimeout set, data is cleared with no
     * password step. Otherwise, an account that has a password is sent to VerifyPwdActivity with
     * request code 2001, and onActivityResult then calls onPwdVerified, which runs clearData. With
     * no password, or no account record, a dialog offers to log out or to set a password first.
     */
    public static void proceedLogout(ClearDataActivity activity) {
        if (activity.presenter.loginTimeout) {
            activity.clearData();
        } else {
            AccountDialogHelper helper = activity.dialogHelper;
            AccountRes accountRes = helper.accountRes;
            if (accountRes != null && accountRes.existPassword) {
                Log.d("com.palm.id.log", "Verify pwd");
                Intent intent = new Intent(helper.activity, VerifyPwdActivity.class);
                intent.putExtra("havePhoneOrEmail", helper.hasContactInfo());
                intent.putExtra("operation", R.string.xn_logout_account);
                intent.putExtra("source", "CD");
                intent.putExtra("accountId", helper.accountRes != null ? helper.accountRes.username : "");
                helper.activity.startActivityForResult(intent, 2001);
            } else {
                AthenaImpl.getInstance(helper.activity).exitSetPwdPopShow();
                PromptDialog dialog = new PromptDialog.Builder(helper.activity, R.style.dialog_soft_input)
                        .setView(R.layout.xn_clear_set_pwd_note)
                        .setTitle(helper.activity.getString(R.string.xn_set_pwd_note))
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton(helper.activity.getString(R.string.xn_go_logout), new LogoutDialogListener(helper))
                        .setNegativeButton(helper.activity.getString(R.string.xn_not_logout_now), new ExitSetPwdDialogListener(helper))
                        .show();
                TextView note = dialog.findViewById(R.id.note);
                String prefix = helper.activity.getString(R.string.xn_logout_pwd_note) + " ";
                String link = helper.activity.getString(R.string.xn_go_setting);
                // Span ranges start at prefix.length(), which counts the added space. So with a
                // 20-character prompt the spans run from index 21 to the end and cover only the
                // link label.
                SpannableString text = new SpannableString(prefix + link);
                // the "go setting" part is coloured, underlined and clickable
                text.setSpan(new ForegroundColorSpan(helper.activity.getColor(R.color.os_platform_basic_color_selector)),
                        prefix.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new UnderlineSpan(), prefix.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new DebouncedClickSpan(helper.activity, new SetPwdClickListener(helper, dialog)),
                        prefix.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                note.setText(text);
                note.setMovementMethod(HighlightLinkMovementMethod.getSharedInstance());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_clear_data);
        presenter = new ClearDataPresenter();
        presenter.view = this;
        // loginTimeout defaults to false. When true, proceedLogout skips all password steps, and
        // both clear-data tasks finish through onLogoutSuccess instead of presenter.logout.
        presenter.loginTimeout = getIntent().getBooleanExtra("loginTimeout", false);
        getActionBar().setTitle(getString(R.string.xn_logout_account));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        initCloudList();

        AthenaImpl.getInstance(this).deleteDataShow(getIntent().getStringExtra("source"));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The placeholder is resized on every resume, so its height follows whatever
        // getNavigationBarHeight returns at that time.
        View v = findViewById(R.id.placeholder);
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.height = getNavigationBarHeight();
        v.setLayoutParams(params);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the presenter's view reference so it no longer points at the destroyed activity.
        presenter.view = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2001 is the verify-password request started in proceedLogout. An OK result for 2002
        // marks accountRes as having a password before onPwdSet runs. dialogHelper is set during
        // onCreate through initCloudList.
        AccountDialogHelper helper = dialogHelper;
        if (requestCode == 2001) {
            if (resultCode == RESULT_OK && helper.callback != null) {
                helper.callback.onPwdVerified();
            }
        } else if (requestCode == 2002 && resultCode == RESULT_OK) {
            helper.accountRes.existPassword = true;
            if (helper.callback != null) {
                helper.callback.onPwdSet();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next) {
            AthenaImpl athena = AthenaImpl.getInstance(this);
            // Selected items are mapped to names: 1 is Contacts, 2 is Block, 3 is WLAN, and any
            // other category is skipped. The names are logged as a JSON array, or as an empty
            // string when nothing is selected. For example, selecting the category-2 row logs
            // ["Block"].
            ArrayList<CloudItem> items = adapter.items;
            ArrayList<String> selected = new ArrayList<>();
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).select) {
                        if (items.get(i).category == 1) {
                            selected.add("Contacts");
                        } else if (items.get(i).category == 2) {
                            selected.add("Block");
                        } else if (items.get(i).category == 3) {
                            selected.add("WLAN");
                        }
                    }
                }
            }
            String selectedJson;
            if (selected.size() > 0) {
                selectedJson = new Gson().toJson(selected);
            } else {
                selectedJson = "";
            }
            athena.logoutNextCl(selectedJson);
            if (presenter.loginTimeout) {
                AthenaImpl.getInstance(this).deleteDataNextCl();
            }
            // The loading indicator stays visible until SyncStateRunnable dismisses it on the UI
            // thread.
            showLoading(getString(R.string.xn_loading));

            Log.d("com.palm.id.log", "start getSyncState");
            ICloudManager.Instance().getSyncState(this, new SyncStateCallback(this));
        }
    }

    @Override
    public void onLogoutSuccess() {
        // Clears the stored login-timeout flag, then returns RESULT_OK to the caller.
        SharedPreferences sp = getContext().getSharedPreferences("AccountPrefs", MODE_PRIVATE);
        sp.edit().putBoolean("is_login_time_out", false).apply();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public Context getContext() {
        return this;
    }

    public final void initCloudList() {
        // The cursor is read only while the presenter has no items yet. For each row, the
        // string_id and category columns are parsed as integers, and a non-numeric value throws
        // NumberFormatException. Rows with category 3 are left out. If the cursor is null, the
        // list stays null and the adapter receives null.
        if (presenter.cloudItems == null) {
            Cursor cursor = CloudUtils.getAllCloudSyncState(presenter.getClearDataActivity());
            if (cursor != null) {
                presenter.cloudItems = new ArrayList<>();
                while (cursor.moveToNext()) {
                    CloudItem item = new CloudItem();
                    item.resId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("string_id")));
                    item.category = Integer.parseInt(cursor.getString(cursor.getColumnIndex("category")));
                    if (3 != item.category)
                        presenter.cloudItems.add(item);

                }
                cursor.close();
            }
        }
        adapter = new CloudItemAdapter(this, presenter.cloudItems);
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Makes the list single-choice: the tapped row becomes selected, every other row
                // is cleared, and the adapter redraws.
                CloudItemAdapter cloudAdapter = ClearDataActivity.this.adapter;
                for (int i = 0; i < cloudAdapter.items.size(); i++) {
                    cloudAdapter.items.get(i).select = i == position;
                }
                cloudAdapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.next).setOnClickListener(this);

        if (presenter.accountRes == null) {
            // Falls back to the account held in AccountStore when the presenter has none.
            presenter.accountRes = AccountStore.Holder.INSTANCE.getAccount();
        }
        // These callbacks are driven from onActivityResult. A verified password goes on to
        // clearData. A newly set password is recorded on the presenter's account, which is then
        // saved back to AccountStore.
        dialogHelper = new AccountDialogHelper(this, presenter.accountRes, new AccountDialogHelper.DialogOperate() {
            @Override
            public void onPwdVerified() {
                clearData();
            }

            @Override
            public void onPwdSet() {
                AccountRes accountRes = presenter.accountRes;
                if (accountRes != null) {
                    accountRes.existPassword = true;
                    AccountStore.Holder.INSTANCE.saveAccount(accountRes);
                }
            }
        });

    }

    public final void clearData() {
        // An empty array of unselected categories picks the logout message; any unselected
        // category picks the removing message.
        if (adapter.getUnselectedCategories().length == 0) {
            showLoading(getString(R.string.xn_logout_now));
        } else {
            showLoading(getString(R.string.xn_removing));
        }

        AthenaImpl.getInstance(this).removeDataShow();

        Log.d("com.palm.id.log", "clearCloudData start");
        // The outcome arrives on ClearDataCallback, which passes it back to the UI thread.
        ICloudManager.Instance().clearCloudData(this, false, adapter.getUnselectedCategories(), new ClearDataCallback(this));
    }
}
