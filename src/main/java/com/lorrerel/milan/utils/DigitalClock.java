package com.lorrerel.milan.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorrerel.milan.custom_listner.OnMinuteListener;

import java.util.Calendar;
import java.util.Locale;

/**
 * Shows the time as hh:mm (the screens put AM/PM beside it) and refreshes itself every second
 * while attached. The listener hears the hour of day and the minute on the first tick and on each
 * new minute.
 */
public class DigitalClock extends TextView {
    private OnMinuteListener listener;
    private int lastMinute = -1;
    private boolean attached;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!attached) return;
            Calendar now = Calendar.getInstance();
            int hour = now.get(Calendar.HOUR_OF_DAY);
            int minute = now.get(Calendar.MINUTE);
            int hour12 = now.get(Calendar.HOUR) == 0 ? 12 : now.get(Calendar.HOUR);
            setText(String.format(Locale.US, "%02d:%02d", hour12, minute));
            if (minute != lastMinute) {
                lastMinute = minute;
                if (listener != null) listener.onMinutechanged(hour, minute);
            }
            postDelayed(this, 1000 - now.get(Calendar.MILLISECOND));
        }
    };

    public DigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTimechangeListner(OnMinuteListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        lastMinute = -1;
        ticker.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        removeCallbacks(ticker);
    }
}
