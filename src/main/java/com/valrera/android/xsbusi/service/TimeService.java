/*
 * Supplies the current wall-clock time in epoch milliseconds as a service.
 */
package com.valrera.android.xsbusi.service;

public class TimeService {

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
