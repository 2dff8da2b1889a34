// Stand-in for SingleDateAndTimePicker (com.github.florent37:singledateandtimepicker): a framework AlertDialog with a DatePicker and a TimePicker; OK hands the chosen date (minutes in steps, not before the minimum) to the Listener.
package com.github.florent37.singledateandtimepicker.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class SingleDateAndTimePickerDialog {

    public interface Listener {
        void onDateSelected(Date date);
    }

    public static class Builder {
        private final Context context;
        private boolean bottomSheet;
        private int minutesStep = 1;
        private boolean displayMinutes = true;
        private boolean displayHours = true;
        private Date minDate;
        private Integer mainColor;
        private Integer backgroundColor;
        private Integer titleTextColor;
        private String title;
        private Listener listener;

        public Builder(Context context) {
            this.context = context;
        }

        /** Shows the dialog at the bottom of the screen, full width. */
        public Builder bottomSheet() {
            this.bottomSheet = true;
            return this;
        }

        /** The library's curved wheels; the framework pickers have no such look. */
        public Builder curved() {
            return this;
        }

        public Builder minutesStep(int minutesStep) {
            this.minutesStep = minutesStep;
            return this;
        }

        /** The framework DatePicker always lets the year be changed, so this has no effect. */
        public Builder displayYears(boolean displayYears) {
            return this;
        }

        public Builder displayMinutes(boolean displayMinutes) {
            this.displayMinutes = displayMinutes;
            return this;
        }

        public Builder displayHours(boolean displayHours) {
            this.displayHours = displayHours;
            return this;
        }

        public Builder minDateRange(Date minDate) {
            this.minDate = minDate;
            return this;
        }

        public Builder mainColor(int color) {
            this.mainColor = color;
            return this;
        }

        public Builder backgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder titleTextColor(int color) {
            this.titleTextColor = color;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public void display() {
            float dp = context.getResources().getDisplayMetrics().density;
            Calendar start = Calendar.getInstance();
            if (minDate != null && start.getTime().before(minDate)) {
                start.setTime(minDate);
            }

            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            if (backgroundColor != null) {
                content.setBackgroundColor(backgroundColor);
            }
            final DatePicker datePicker = new DatePicker(context);
            if (minDate != null) {
                datePicker.setMinDate(minDate.getTime());
            }
            datePicker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
            content.addView(datePicker);
            final TimePicker timePicker = new TimePicker(context);
            timePicker.setHour(start.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(start.get(Calendar.MINUTE));
            // The framework TimePicker can't hide only its hours or only its minutes, so the whole
            // picker goes only when both are off, unlike the library's separate hour and minute
            // wheels.
            timePicker.setVisibility(displayHours || displayMinutes ? View.VISIBLE : View.GONE);
            content.addView(timePicker);
            ScrollView scroll = new ScrollView(context);
            scroll.addView(content);

            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(18);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding((int) (16 * dp), (int) (16 * dp), (int) (16 * dp), (int) (8 * dp));
            if (titleTextColor != null) {
                titleView.setTextColor(titleTextColor);
            }
            if (backgroundColor != null) {
                titleView.setBackgroundColor(backgroundColor);
            }

            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setCustomTitle(titleView)
                    .setView(scroll)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            Calendar chosen = Calendar.getInstance();
                            chosen.clear();
                            // The framework picker offers every minute, unlike the library's wheel
                            // that offers only steps, so the step is applied here by rounding
                            // down: with a step of 15, minute 37 gives 37 - 37 % 15 = 30.
                            int minute = timePicker.getMinute();
                            chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                    timePicker.getHour(), minute - minute % minutesStep);
                            Date date = chosen.getTime();
                            // The framework TimePicker lets a time before the minimum be picked on
                            // the minimum day, so it is clamped here: with a minimum of 14:20 and
                            // a step of 15, picking 14:25 rounds to 14:15 and the listener gets
                            // 14:20, which is not a step.
                            if (minDate != null && date.before(minDate)) {
                                date = minDate;
                            }
                            if (listener != null) {
                                listener.onDateSelected(date);
                            }
                        }
                    })
                    .create();
            dialog.show();
            // After show(), so the sizes are not overwritten when the dialog sets up its window.
            if (bottomSheet) {
                Window window = dialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // mainColor only tints the two buttons here; the library also colours the picker's
            // selected values with it.
            if (mainColor != null) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(mainColor);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(mainColor);
            }
        }
    }
}
