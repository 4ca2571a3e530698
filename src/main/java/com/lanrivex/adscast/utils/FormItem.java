/*
 * A plain holder for one myresources row. It keeps a reference to its FormGroup so the group's
 * name and formId can be reached from an item.
 */
package com.lanrivex.adscast.utils;

/**
 * One resource of a form group, one "myresources" row. locatorUri is the resource's id.
 */
public class FormItem {

    public FormGroup group;

    public String name;

    public String mimeType;

    public String webUri;

    public int imageWidth;

    public int imageHeight;

    public int locatorUri;

    public String description;

    public int completeness;

    public FormItem(FormGroup group) {
        this.group = group;
    }
}
