/*
 * A single int, matching FormInfo's int field triggerOnMoment.
 */
package com.lanrivex.adscast.utils;

/**
 * The moment that triggers a form, one "mytriggeronmoments" row.
 */
public class TriggerOnMoment {

    public int moment;
}
