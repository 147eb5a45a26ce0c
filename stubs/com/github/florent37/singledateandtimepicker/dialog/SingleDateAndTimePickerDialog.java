/*
 * Stand-in for the SingleDateAndTimePicker library (com.github.florent37.singledateandtimepicker),
 * which no registry here serves. Only the members the app calls: a dialog that offers the times
 * between the min and max dates in the given minute steps and hands the chosen Date on.
 */
package com.github.florent37.singledateandtimepicker.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.util.Date;

public class SingleDateAndTimePickerDialog {

    public interface Listener {
        void onDateSelected(Date date);
    }

    public interface DisplayListener {
        void onDisplayed(SingleDateAndTimePicker picker);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private int minutesStep = 5;
        private boolean mustBeOnFuture;
        private Date minDate, maxDate;
        private int backgroundColor;
        private Listener listener;
        private DisplayListener displayListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * curved() changes nothing in this stub, unlike the library, where it draws the picker's
         * wheels curved.
         */
        public Builder curved() { return this; }

        public Builder minutesStep(int minutesStep) { this.minutesStep = minutesStep; return this; }

        public Builder title(String title) { this.title = title; return this; }

        public Builder mustBeOnFuture() { this.mustBeOnFuture = true; return this; }

        public Builder minDateRange(Date minDate) { this.minDate = minDate; return this; }

        public Builder maxDateRange(Date maxDate) { this.maxDate = maxDate; return this; }

        public Builder backgroundColor(int color) { this.backgroundColor = color; return this; }

        /**
         * The colour is ignored here, unlike the library, which uses it to colour the dialog.
         */
        public Builder mainColor(int color) { return this; }

        public Builder displayListener(DisplayListener displayListener) { this.displayListener = displayListener; return this; }

        public Builder listener(Listener listener) { this.listener = listener; return this; }

        /** Shows the dialog; OK hands the chosen time to the listener. */
        public void display() {
            final SingleDateAndTimePicker picker = new SingleDateAndTimePicker(context, minDate, maxDate, minutesStep, mustBeOnFuture);
            if (backgroundColor != 0) {
                picker.setBackgroundColor(backgroundColor);
            }
            // A plain AlertDialog with one wheel of ready-made times, where the library shows its
            // own dialog with separate wheels.
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setView(picker)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        if (listener != null && picker.getDate() != null) {
                            listener.onDateSelected(picker.getDate());
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            if (displayListener != null) {
                displayListener.onDisplayed(picker);
            }
        }
    }
}
