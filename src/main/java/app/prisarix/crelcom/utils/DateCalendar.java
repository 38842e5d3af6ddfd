/*
 * Shows Material date pickers for a single day or a range, limited to days a given number of days
 * before or after today. A picked day arrives in picker milliseconds and is turned into text
 * through Base.date. Most paths then ask the user to confirm in an AlertDialog before passing the
 * text to the DateResponse callback. RangeValidator sets the limits, and genDay builds its bounds.
 * The context must be a FragmentActivity, because each picker is shown through its support
 * fragment manager.
 */
package app.prisarix.crelcom.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import app.prisarix.crelcom.R;
import app.prisarix.crelcom.i.DateResponse;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Each instance keeps its own context and callback, and its pickers report to that callback.
 */
public class DateCalendar {
    private Context context;
    private DateResponse delegate;

    /**
     * Set only when a range is confirmed through the dialog in two(). A range reported without a
     * dialog leaves both fields unchanged.
     */
    public String selectedFrom;
    public String selectedTo;

    public DateCalendar(Context context, DateResponse callback) {
        this.context = context;
        delegate = callback;
    }

    /**
     * Allows only picker dates between the two bounds, both ends included. The bounds are days as
     * the picker passes them: midnight UTC.
     */
    static class RangeValidator implements CalendarConstraints.DateValidator {
        long minDate, maxDate;
        RangeValidator(long minDate, long maxDate) {
            this.minDate = minDate;
            this.maxDate = maxDate;
        }
        /**
         * Rebuilds a validator saved by writeToParcel. The reads must keep the same order as the
         * writes: min, then max.
         */
        RangeValidator(Parcel parcel) {
            this.minDate = parcel.readLong();
            this.maxDate = parcel.readLong();
        }

        @Override
        public boolean isValid(long date) {
            return minDate <= date && maxDate >= date;
        }

        /**
         * The picker stores its constraints, validator included, when its state is saved, and
         * restores the validator through this creator.
         */
        public static final Parcelable.Creator<RangeValidator> CREATOR = new Parcelable.Creator<RangeValidator>() {
            @Override
            public RangeValidator createFromParcel(Parcel in) {
                return new RangeValidator(in);
            }
            @Override
            public RangeValidator[] newArray(int size) { return new RangeValidator[size]; }
        };

        @Override public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(minDate);
            dest.writeLong(maxDate);
        }
    }

    /**
     * Returns today shifted by k days as midnight UTC of that day, in milliseconds. k may be
     * negative, so genDay(-30) is thirty days ago. Calendar carries month and year changes.
     */
    private long genDay(int k) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, k);
        // The local calendar decides which date today is. This UTC calendar, cleared so its time
        // fields are zero, gives that date's UTC midnight. For example, k = -3 on a local 2
        // January yields 30 December of the year before at 00:00 UTC.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        day.clear();
        day.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        return day.getTimeInMillis();
    }

    /**
     * i and j are day offsets from today for the first and last allowed day, so (-30, 0) allows
     * the last thirty days through today.
     */
    private CalendarConstraints calendarConstraints(int i, int j) {
        CalendarConstraints.Builder constraintsBuilder = new CalendarConstraints.Builder();
        constraintsBuilder.setValidator(new DateCalendar.RangeValidator(genDay(i), genDay(j)));
        return constraintsBuilder.build();
    }

    /**
     * The picker works in milliseconds, so the values from Base.dateToTimestamp are multiplied by
     * 1000. The listeners divide by 1000 before calling Base.date.
     */
    private Pair<Long, Long> genSelectionDates(String from, String to) {
        return new Pair<>(Base.dateToTimestamp(from) * 1000L,
                Base.dateToTimestamp(to) * 1000L);
    }

    /**
     * Opens a single-day picker bounded by the offsets i and j. After a day is picked, a dialog
     * shows afterTitle followed by that date. OK passes the date to the callback with null as the
     * end, and cancel reports nothing.
     */
    public void one(String title, String afterTitle, int i, int j) {
        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        builder.setTitleText(title);
        builder.setCalendarConstraints(calendarConstraints(i, j));
        builder.setTheme(R.style.CustomCalendarDatePickerTheme);
        final MaterialDatePicker<Long> picker = builder.build();
        picker.show(((FragmentActivity) context).getSupportFragmentManager(), picker.toString());
        picker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Long>() {
            @Override
            public void onPositiveButtonClick(Long selection) {
                final String from = Base.date(selection / 1000L);
                final String msg = afterTitle + " с " + from + "?";
                new AlertDialog.Builder(context, R.style.AlertDialogStyle).setMessage(msg).setPositiveButton("ОК", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        delegate.show(from, null);
                    }
                }).setNegativeButton("Отмена", null).show();
            }
        });
    }

    /**
     * Opens a range picker bounded by i and j, with the from–to range preselected. An empty
     * afterTitle reports the picked range at once. Otherwise the range is reported, and stored in
     * selectedFrom and selectedTo, only after OK in the confirming dialog.
     */
    public void two(String title, String afterTitle, int i, int j, String from, String to) {
        MaterialDatePicker.Builder<Pair<Long, Long>> builder = MaterialDatePicker.Builder.dateRangePicker();
        builder.setTitleText(title);
        builder.setCalendarConstraints(calendarConstraints(i, j));
        Pair<Long, Long> dates = genSelectionDates(from, to);
        if (dates != null) {
            System.out.println(dates);
            builder.setSelection(dates);
        }
        builder.setTheme(R.style.CustomCalendarDatePickerTheme);
        final MaterialDatePicker<Pair<Long, Long>> picker = builder.build();
        picker.show(((FragmentActivity) context).getSupportFragmentManager(), picker.toString());
        picker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Pair>() {
            @Override
            public void onPositiveButtonClick(Pair selection) {
                // The listener's Pair is raw, so each end is turned into text and back into a long
                // before the division by 1000.
                final String from = Base.date(Long.valueOf(String.valueOf(selection.first)) / 1000L);
                final String to = Base.date(Long.valueOf(String.valueOf(selection.second)) / 1000L);
                final String msg = afterTitle + " с " + from + " по " + to + "?";
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
                if (afterTitle.equals("")) {
                    delegate.show(from, to);
                } else {
                    builder.setMessage(msg).setPositiveButton("ОК", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            selectedFrom = from;
                            selectedTo = to;
                            delegate.show(from, to);
                        }
                    }).setNegativeButton("Отмена", null).show();
                }
            }
        });
    }
}
