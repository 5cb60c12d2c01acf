/*
 * Holds one saved blood-pressure reading: a text timestamp plus systolic, diastolic and pulse
 * values as BigDecimal. The timestamp is parsed only when asked for, using a day-month-year
 * formatter held by the record, and records compare by that parsed date so that sorting puts the
 * newest first.
 */
package org.talberia.backbone.omron.model.entity;

import android.util.Log;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helper class to store a saved BP measurement.
 */
public class MeasurementRecord implements Comparable<MeasurementRecord> {
    public static final String TAG = "MeasurementRecord";

    public String timeStamp;
    public BigDecimal systolic;
    public BigDecimal diastolic;
    public BigDecimal pulseRate;

    public SimpleDateFormat sdf;

    public MeasurementRecord(String timeStamp, BigDecimal systolic, BigDecimal diastolic, BigDecimal pulseRate) {
        // Each record gets its own formatter, and Locale.US keeps parsing the same whatever the
        // device locale; the single M accepts a month written with or without a leading zero.
        sdf = new SimpleDateFormat("dd-M-yyyy HH:mm:ss", Locale.US);
        this.timeStamp = timeStamp;
        this.systolic = systolic;
        this.diastolic = diastolic;
        this.pulseRate = pulseRate;
    }

    public BigDecimal getDiastolic() {
        return diastolic;
    }

    public Date getMeasurementDate() {
        Date measurementDate = null;
        try {
            // The timestamp is parsed again on every call; text not matching the pattern is logged
            // and null is returned.
            measurementDate = sdf.parse(timeStamp);
        } catch (ParseException e) {
            Log.e(TAG, "Exception: " + e);
        }
        return measurementDate;
    }

    public BigDecimal getPulseRate() {
        return pulseRate;
    }

    public BigDecimal getSystolic() {
        return systolic;
    }


    // Orders records newest first.
    @Override
    public int compareTo(MeasurementRecord measurementRecord) {
        // Using the argument's date as the receiver reverses natural order; both timestamps must
        // parse, because a null date from either record is dereferenced or passed to
        // Date.compareTo.
        return measurementRecord.getMeasurementDate().compareTo(getMeasurementDate());
    }
}
