/*
 * Builds and shows a system DatePickerDialog from settings made fluently or through setters. show
 * opens the dialog on selectedDate, or on today when that is unset, and applies minDate and
 * maxDate when they are set. It also puts a title in titleColor on the dialog and passes the
 * picked day to onDateSelectListener as a Date at midnight.
 */
package uicontrols;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.TextView;

import com.galrolor.clibrary.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker dialog with optional earliest and latest dates and a preset date (today when none
 * is set); the chosen day goes to onDateSelectListener.
 */
public class DatePicker {
    private Activity activity;
    private SelectType selectType = SelectType.Date;
    /**
     * An ARGB colour int. If titleColor is never called it stays 0, which Android draws fully
     * transparent.
     */
    private int titleColor;
    private Calendar minDate;
    private Calendar maxDate;
    private Calendar selectedDate;
    private OnDateSelectListener onDateSelectListener;

    private DatePicker(Activity activity) {
        this.activity = activity;
    }

    public static DatePicker build(Activity activity) {
        return new DatePicker(activity);
    }

    public DatePicker selectType(SelectType selectType) {
        this.selectType = selectType;
        return this;
    }

    public DatePicker titleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public Calendar getMinDate() {
        return minDate;
    }

    public void setMinDate(Calendar minDate) {
        this.minDate = minDate;
    }

    public Calendar getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(Calendar maxDate) {
        this.maxDate = maxDate;
    }

    public Calendar getSelectedDate() {
        return selectedDate;
    }

    public void setSelectedDate(Calendar selectedDate) {
        this.selectedDate = selectedDate;
    }

    public OnDateSelectListener getOnDateSelectListener() {
        return onDateSelectListener;
    }

    public void setOnDateSelectListener(OnDateSelectListener onDateSelectListener) {
        this.onDateSelectListener = onDateSelectListener;
    }

    public void show() {
        // The preset is read once here, so changing selectedDate while the dialog is showing does
        // not move it.
        Calendar date = selectedDate != null ? selectedDate : Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // clear resets the time fields, so the Date is midnight of the picked day in the
                // default time zone and does not carry the current time.
                picked.clear();
                // month is 0-based in both the dialog and Calendar, so it passes straight through;
                // March arrives as 2.
                picked.set(year, month, dayOfMonth);
                if (onDateSelectListener != null) {
                    onDateSelectListener.onDateSelect(picked.getTime());
                }
            }
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        if (minDate != null) {
            // The bounds go to the dialog's DatePicker as epoch milliseconds taken from the given
            // Calendars.
            dialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
        }
        if (maxDate != null) {
            dialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        }
        TextView title = new TextView(activity);
        title.setText(R.string.str_date_select);
        title.setTextColor(titleColor);
        // Padding values are in pixels, not dp.
        title.setPadding(40, 30, 40, 30);
        dialog.setCustomTitle(title);
        dialog.show();
    }

    public enum SelectType {
        Date
    }

    public interface OnDateSelectListener {
        void onDateSelect(Date date);
    }
}
