/*
 * Each event is a nullable Date matching the mytraces column of the same name, with expired as a
 * flag. productId, groupId and formId name the form in the same way as FormKey.
 */
package com.lanrivex.adscast.utils;

import java.util.Date;

/**
 * What happened to a shown form, one "mytraces" row. A new trace has rowId -1, so that saveTrace
 * inserts it; null times never happened.
 */
public class TraceInfo {

    public long rowId = -1;

    public long productId;

    public int groupId;

    public long formId;

    public boolean expired;

    public Date triggerViewOpen;

    public Date triggerViewClose;

    public Date bannerViewOpen;

    public Date bannerViewClose;

    public Date bannerClickViewOpen;

    public Date bannerClickViewClose;

    public Date dialOpen;

    public Date dialClose;

    public Date saved;

    public Date webAccessed;

    public Date sms;

    public Date email;

    public Date download;

    public Date background;

    public Date location;

    public Date feedback;

    public Date purchase;
}
