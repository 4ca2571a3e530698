/*
 * A plain data holder for a board's contact channels. Each field mirrors a myboards column, with
 * background kept as a boolean and latitude and longitude as float against REAL columns.
 */
package com.lanrivex.adscast.utils;

/**
 * A form's board: the business contacts shown with it, one "myboards" row.
 */
public class BoardInfo {

    public int buziType;

    public String buziToken;

    public String description;

    public String phone;

    public String sms;

    public String fax;

    public String emailAddress;

    public String webPortal;

    public String download;

    public boolean background;

    public float latitude;

    public float longitude;

    public String feedback;

    public String purchase;
}
