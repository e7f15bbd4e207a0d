/*
 * Holds the views and context of the name-edit dialog, which its listeners share through public
 * fields. Its two inner listeners read those fields at callback time: one recolors the underline
 * on focus change, and the other writes the character count. Because the fields are set from
 * outside, they must be assigned before either listener fires.
 */
package app.account.center.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;

/**
 * 修改昵称对话框的状态
 */
public class NameDialogHolder {

  public EditText input;
  public PromptDialog dialog;
  public NameEditCallback listener;

  public TextView countView;
  public View underline;
  public Context context;
  public Button confirmButton;

  /**
   * Empty marker type; NameConfirmListener casts it to PersonInfoCallback to reach the presenter.
   */
  public interface NameEditCallback {
  }

  /**
   * 输入框焦点变化时,切换底部分割线颜色
   */
  public class FocusHighlighter implements View.OnFocusChangeListener {

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
      // Inner, non-static class, so underline and context are read from the enclosing holder when
      // focus changes.
      final int color = hasFocus ? R.color.xn_line_s : R.color.xn_line;
      underline.setBackgroundColor(context.getResources().getColor(color));
    }
  }

  /**
   * 显示已输入的字数
   */
  public class CountWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      // Counts UTF-16 char units of the whole text, so "abc" gives "3 / 50"; the "/ 50" part is
      // fixed text.
      countView.setText(s.toString().length() + " / 50");
    }
  }
}
