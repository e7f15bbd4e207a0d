/*
 * Shows the post-login screen and sends an AthenaImpl show event. When the loginRes extra holds
 * third-party accounts, it lists their display names one per line. The OK button and the Up arrow
 * both close the screen.
 */
package com.transsion.xuanniao.account.login.view;

import app.account.popup.DebouncedClickListener;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.model.data.LoginRes;

import java.io.Serializable;
import java.util.ArrayList;

import tech.palm.lib.athena.AthenaImpl;

public class LoginSuccessfullyActivity extends BaseActivity {
  public LoginRes loginResult;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.xn_activity_login_successfully);
    getActionBar().setTitle(getString(R.string.xn_login_app));
    getActionBar().setDisplayHomeAsUpEnabled(true);
    // The instanceof check means a missing or wrong-typed extra leaves loginResult null, so the
    // account list is skipped.
    Serializable loginRes = getIntent().getSerializableExtra("loginRes");
    if (loginRes instanceof LoginRes) {
      loginResult = (LoginRes) loginRes;
    }

    AthenaImpl.getInstance(this).oldUserLoginSuccessShow();
    findViewById(R.id.okButton).setOnClickListener(new OkClickListener());
    if (loginResult != null && loginResult.getLoginedThird() != null) {
      TextView oldAccounts = findViewById(R.id.oldAccounts);
      // Lets a long account list scroll inside the TextView itself.
      oldAccounts.setMovementMethod(ScrollingMovementMethod.getInstance());

      ArrayList<LoginRes.AuthorizeThird> loginedThird = loginResult.getLoginedThird();
      String midPoint = getString(R.string.xn_midpoint);
      // Each entry is the midpoint string, then the name, then a newline; two accounts A and B
      // give midpoint+A, newline, midpoint+B, newline, with the trailing newline kept.
      StringBuffer third = new StringBuffer();
      for (int i = 0; i < loginedThird.size(); i++) {
        third.append(midPoint).append(loginedThird.get(i).displayName).append("\n");
      }

      oldAccounts.setText(third.toString());
    }

    TextView mergeTitle = findViewById(R.id.mergeTitle);
    // Concatenating getText's CharSequence with strings converts it to a plain String, so any
    // styling in that resource is lost.
    mergeTitle.setText(getText(R.string.xn_merge_title) + "\n" + getString(R.string.xn_merge_title_1) + "\n" + getString(R.string.xn_merge_title_2));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Debounced listener whose id check lets only the okButton finish the activity it holds.
   */
  public class OkClickListener extends DebouncedClickListener {

    public final LoginSuccessfullyActivity activity;

    public OkClickListener() {
      this.activity = LoginSuccessfullyActivity.this;
    }

    @Override
    public void onDebouncedClick(View v) {
      int id = v.getId();
      if (id == R.id.okButton) {
        activity.finish();
      }
    }
  }
}
