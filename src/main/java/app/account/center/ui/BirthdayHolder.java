/*
 * Shared state for the birthday picker. setBirthday formats the picked date into the birthday
 * string that the confirm listener later reads; the holder also keeps the listener and the dialog.
 */
package app.account.center.ui;

import com.transsion.widgetslib.dialog.OSDateTimePickerDialog;

/**
 * Holds the birthday picked in the date picker as yyyy-MM-dd
 */
public class BirthdayHolder {
    public String birthday;
    public BirthdayListener listener;
    public OSDateTimePickerDialog datePicker;

    /**
     * Expects a 1-based month. A single-digit month or day gets a leading zero, so (1990, 3, 7)
     * gives "1990-03-07"; the year is not padded.
     */
    public final void setBirthday(int year, int month, int day) {
        StringBuilder sb = new StringBuilder();
        sb.append(year);
        sb.append("-");
        if (month < 10) {
            sb.append("0");
        }
        sb.append(month);
        sb.append("-");
        if (day < 10) {
            sb.append("0");
        }
        sb.append(day);
        birthday = sb.toString();
    }

    public interface BirthdayListener {
    }
}
