/*
 * Copies each date change from the picker dialog into the shared BirthdayHolder.
 */
package app.account.center.ui;

import com.transsion.widgetslib.dialog.OSDateTimePickerDialog;
import com.transsion.widgetslib.widget.timepicker.OSDateTimePicker;

import java.util.Calendar;

/**
 * Implementation of OSDateTimePickerDialog OnChangeListener
 */
public class DateChangeListener implements OSDateTimePickerDialog.OnChangeListener {
    public final BirthdayHolder owner;

    public DateChangeListener(BirthdayHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onChange(OSDateTimePicker picker, Calendar newTime, int year, int month, int day, int hour, int minute, int delta) {
        // The picker's 0-based month is shifted to 1-based, so year 2000, month 0, day 5 becomes
        // "2000-01-05"; hour, minute and delta are ignored.
        owner.setBirthday(year, month + 1, day);
    }
}
