// Stand-in for the widgetslib prompt dialog: an AlertDialog put together by its Builder.
package com.transsion.widgetslib.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class PromptDialog extends AlertDialog {

    public PromptDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        public final Context context;
        public final int themeResId;
        public CharSequence title;
        public CharSequence message;
        public CharSequence positiveText;
        public CharSequence negativeText;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public String[] items;
        public int checkedItem = -1;
        public boolean singleChoice;
        public DialogInterface.OnClickListener itemListener;
        public int viewRes;
        public boolean canceledOnTouchOutside = true;
        public DialogInterface.OnDismissListener dismissListener;

        public Builder(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        // A plain list: a click reports the row and closes the dialog
        public Builder setItems(String[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            itemListener = listener;
            singleChoice = false;
            return this;
        }

        // A radio list: a click checks and reports the row, the dialog stays open
        public Builder setSingleChoiceItems(String[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.checkedItem = checkedItem;
            itemListener = listener;
            singleChoice = true;
            return this;
        }

        public Builder setView(int layoutResId) {
            viewRes = layoutResId;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public PromptDialog create() {
            final PromptDialog dialog = new PromptDialog(context, themeResId);
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            if (items != null) {
                ListView list = new ListView(dialog.getContext());
                int row = singleChoice ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1;
                list.setAdapter(new ArrayAdapter<>(dialog.getContext(), row, items));
                if (singleChoice) {
                    list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    if (checkedItem >= 0) {
                        list.setItemChecked(checkedItem, true);
                    }
                }
                list.setOnItemClickListener((parent, view, position, id) -> {
                    if (itemListener != null) {
                        itemListener.onClick(dialog, position);
                    }
                    if (!singleChoice) {
                        dialog.dismiss();
                    }
                });
                dialog.setView(list);
            } else if (viewRes != 0) {
                dialog.setView(LayoutInflater.from(dialog.getContext()).inflate(viewRes, null));
            }
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }
            return dialog;
        }

        public PromptDialog show() {
            PromptDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
