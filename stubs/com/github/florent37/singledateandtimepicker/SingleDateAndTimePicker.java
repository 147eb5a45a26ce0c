/*
 * Stand-in for the SingleDateAndTimePicker library (com.github.florent37.singledateandtimepicker),
 * which no registry here serves. Only the members the app calls: a dialog that offers the times
 * between the min and max dates in the given minute steps and hands the chosen Date on.
 */
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** A wheel of the selectable times, from the first step at or after min up to max. */
public class SingleDateAndTimePicker extends NumberPicker {
    private final List<Date> dates = new ArrayList<>();

    public SingleDateAndTimePicker(Context context, Date min, Date max, int minutesStep, boolean mustBeOnFuture) {
        super(context);
        Calendar c = Calendar.getInstance();
        Date now = new Date();
        c.setTime(mustBeOnFuture && (min == null || min.before(now)) ? now : (min != null ? min : now));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        int over = c.get(Calendar.MINUTE) % minutesStep;
        if (over != 0) {
            c.add(Calendar.MINUTE, minutesStep - over);
        }
        Date end = max != null ? max : new Date(c.getTimeInMillis() + 24L * 3600 * 1000);
        SimpleDateFormat format = new SimpleDateFormat("EEE dd/MM HH:mm", Locale.getDefault());
        List<String> labels = new ArrayList<>();
        for (; !c.getTime().after(end); c.add(Calendar.MINUTE, minutesStep)) {
            if (mustBeOnFuture && !c.getTime().after(now)) {
                continue;
            }
            dates.add(c.getTime());
            labels.add(format.format(c.getTime()));
        }
        setMinValue(0);
        setMaxValue(Math.max(0, labels.size() - 1));
        if (!labels.isEmpty()) {
            setDisplayedValues(labels.toArray(new String[0]));
        }
        setWrapSelectorWheel(false);
    }

    public Date getDate() {
        return dates.isEmpty() ? null : dates.get(getValue());
    }
}
