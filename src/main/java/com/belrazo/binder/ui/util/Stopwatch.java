/*
 * Counts elapsed seconds from a base time on a Handler that reposts itself every second, reporting
 * hours, minutes and seconds to an optional listener. start and stop only flip running, and
 * updateTicking compares it with ticking, so a repeated start never queues a second tick chain.
 * Stopping leaves baseTime alone, so a later start resumes counting from the original base,
 * including the stopped span; reset moves the base to now first.
 */
package com.belrazo.binder.ui.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * A simple stop watch class. Supports start, stop and reset.
 */
public class Stopwatch
{
    private Object[] formatArgs = new Object[1];
    private boolean running;
    private boolean ticking;
    private long baseTime;
    private StringBuilder textBuilder;
    private long hours;
    private long minutes;
    private long seconds;
    
    private TimeListener listener;
    
    public interface TimeListener
    {
        /**
         * This is an interface callback when the time is updated 
         * 
         * @param hour, hour of the time
         * @param minute, minute of time
         * @param second, second of time
         */
        void onTimeChanged(long hour, long minute, long second);
    }
    
    /**
     * The no-argument Handler binds to the creating thread's Looper, so create must run on a
     * thread that has one, and ticks and listener calls arrive on that thread.
     */
    private Handler tickHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Once ticking is false the chain ends here instead of reposting.
            if (ticking)
            {
                tick(SystemClock.elapsedRealtime());
                Message message = Message.obtain(this, 2);
                sendMessageDelayed(message, 1000);
            }
        }
    };
    
    private Stopwatch()
    {
        setTextBuffer(null);
        initialize();
    }

    public static Stopwatch create()
    {
        return new Stopwatch();
    }

    private void initialize()
    {
        baseTime = SystemClock.elapsedRealtime();
        tick(baseTime);
    }

    private void updateTicking()
    {
        boolean shouldTick = running;
        if (shouldTick != ticking)
        {
            if (shouldTick)
            {
                tick(SystemClock.elapsedRealtime());
                Message message = Message.obtain(tickHandler, 2);
                tickHandler.sendMessageDelayed(message, 1000);
            }
            else
            {
                tickHandler.removeMessages(2);
            }
            ticking = shouldTick;
        }
    }

    public void reset()
    {
        setBaseTime(SystemClock.elapsedRealtime());
        stop();
    }

    /**
     * Start counting time
     */
    public void start()
    {
        running = true;
        updateTicking();
    }

    /**
     * Stop counting time
     */
    public void stop()
    {
        running = false;
        updateTicking();
    }
    
    private void updateTime(long now)
    {
        long secs = now;
        hours = 0;
        minutes = 0;
        seconds = 0;
        
        // Splits the elapsed second count; for example, 3725 gives 1 hour, 2 minutes and 5
        // seconds.
        if (secs >= 3600)
        {
            hours = secs / 3600;
            secs -= hours * 3600;
        }
        if (secs >= 60)
        {
            minutes = secs / 60;
            secs -= minutes * 60;
        }
        seconds = secs;
        
        if (listener != null)
        {
            listener.onTimeChanged(hours, minutes, secs);
        }
    }

    private synchronized void tick(long now)
    {
        // Integer division drops the partial second, so 1999 ms after the base still reads 1
        // second.
        long second = (now - baseTime) / 1000;
        updateTime(second);
    }
    
    public void setListener(TimeListener listener)
    {
        this.listener = listener;
        if (listener != null)
        {
            // The new listener immediately receives the last computed time, without waiting for
            // the next tick.
            listener.onTimeChanged(hours, minutes, seconds);
        }
    }
    
    public void setTextBuffer(String format)
    {
        // Allocates the builder only once, for a non-null format; the constructor passes null, so
        // nothing is allocated then.
        if (format != null && this.textBuilder == null)
        {
            this.textBuilder = new StringBuilder(format.length() * 2);
        }
    }

    public void setBaseTime(long base)
    {
        this.baseTime = base;
        tick(SystemClock.elapsedRealtime());
    }

    public long getBaseTime()
    {
        return this.baseTime;
    }
}
