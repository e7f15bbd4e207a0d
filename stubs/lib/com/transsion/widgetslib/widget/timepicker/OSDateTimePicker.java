// Stand-in for the widgetslib date-time picker: the framework DatePicker, reading out its date in a set format.
package com.transsion.widgetslib.widget.timepicker;

import android.content.Context;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class OSDateTimePicker extends DatePicker {
    public String format = "yyyy-MM-dd";

    public OSDateTimePicker(Context context) {
        super(context);
    }

    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(getYear(), getMonth(), getDayOfMonth());
        return calendar;
    }

    // The date in the set format, read out for accessibility
    public void showDate() {
        setContentDescription(new SimpleDateFormat(format, Locale.getDefault()).format(getCalendar().getTime()));
    }
}
