/*
 * Adapts a three-int TimeSetCallback to the picker library's OnTimeSetListener by creating a
 * java.lang.reflect.Proxy whose calls all go to invoke. invoke forwards only onTimeSet calls
 * carrying at least four arguments, reading hours, minutes and seconds from positions one to
 * three.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.util.Log;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Dynamic proxy class of {@link com.wdullaer.materialdatetimepicker.time.TimePickerDialog.OnTimeSetListener}
 */

public class TimeSetListenerProxy implements InvocationHandler {
    private TimeSetCallback listener;

    public interface TimeSetCallback {
        void onTimeSet(int hours, int minutes, int seconds);
    }

    public TimeSetListenerProxy(TimeSetCallback listener) {
        this.listener = listener;
    }

    public static Object createProxy(TimeSetCallback listener) {
        return Proxy.newProxyInstance(TimeSetListenerProxy.class.getClassLoader(),
                new Class[] { TimePickerDialog.OnTimeSetListener.class },
                new TimeSetListenerProxy(listener));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Log.i("TimeSetListenerProxy", "invoke: method=" + method);
        if ("onTimeSet".equals(method.getName()) && args.length > 3) {
            // A null callback makes onTimeSet do nothing beyond the first log line.
            if (this.listener != null) {
                // A non-Integer argument at any of these positions is passed on as 0.
                int hours = args[1] instanceof Integer ? (Integer) args[1] : 0;
                int minutes = args[2] instanceof Integer ? (Integer) args[2] : 0;
                int seconds = args[3] instanceof Integer ? (Integer) args[3] : 0;
                Log.i("TimeSetListenerProxy", "onTimeSet: hourOfDay={}, minute={}, second={}",
                        hours, minutes, seconds);
                listener.onTimeSet(hours, minutes, seconds);
            }
        }
        // Every call returns null, whether or not it was forwarded, including calls to methods
        // other than onTimeSet.
        return null;
    }
}
