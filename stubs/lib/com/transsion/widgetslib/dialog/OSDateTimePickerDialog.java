// Stand-in for the widgetslib date picker dialog: an AlertDialog around the framework DatePicker.
package com.transsion.widgetslib.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.transsion.widgetslib.widget.timepicker.OSDateTimePicker;

import java.util.Calendar;

public class OSDateTimePickerDialog {
    public final Context context;
    public final OSDateTimePicker picker;
    public CharSequence title;
    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;
    public CharSequence positiveText;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;
    public OnChangeListener changeListener;
    public DialogInterface.OnDismissListener dismissListener;
    public AlertDialog dialog;
    public Calendar date;

    // month counts from 0, as in Calendar
    public OSDateTimePickerDialog(Context context, int year, int month, int day) {
        this.context = context;
        picker = new OSDateTimePicker(context);
        picker.init(year, month, day, (view, y, m, d) -> {
            Calendar now = Calendar.getInstance();
            now.clear();
            now.set(y, m, d);
            // delta: days moved since the last date
            int delta = (int) Math.round((now.getTimeInMillis() - date.getTimeInMillis()) / 86400000.0);
            date = now;
            picker.showDate();
            if (changeListener != null) {
                changeListener.onChange(picker, now, y, m, d, 0, 0, delta);
            }
        });
        date = picker.getCalendar();
        picker.showDate();
    }

    public OSDateTimePickerDialog setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public OSDateTimePickerDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public OSDateTimePickerDialog setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        return this;
    }

    public OSDateTimePickerDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public OSDateTimePickerDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public OSDateTimePickerDialog setOnChangeListener(OnChangeListener listener) {
        changeListener = listener;
        return this;
    }

    // Years that can be picked, from January 1st of the first to December 31st of the last
    public void setYearDuration(int minYear, int maxYear) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(maxYear, Calendar.DECEMBER, 31);
        picker.setMaxDate(calendar.getTimeInMillis());
        calendar.set(minYear, Calendar.JANUARY, 1);
        picker.setMinDate(calendar.getTimeInMillis());
    }

    public void setFormat(String format) {
        picker.format = format;
        picker.showDate();
    }

    public AlertDialog create() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(picker).setCancelable(cancelable);
        if (title != null) {
            builder.setTitle(title);
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        return dialog;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
        if (dialog != null) {
            dialog.setOnDismissListener(listener);
        }
    }

    public interface OnChangeListener {
        void onChange(OSDateTimePicker picker, Calendar newTime, int year, int month, int day, int hour, int minute, int delta);
    }
}
