/*
 * Collects a form's resources and finds their downloaded files. Files live in an adscast folder
 * under the app's files directory, each named by buildKey. For example, product 7 with resource id
 * 42 maps to files/adscast/7_42. SessionManager.clearCache empties this same folder.
 */
package com.lanrivex.adscast.utils;

import java.io.File;
import java.util.ArrayList;

/**
 * The resources of one form. name is the form's resource id, formId the one stored with each item.
 * A downloaded resource is the file named by its key in the resource folder.
 */
public class FormGroup {

    public String formId;

    public String name;

    public ArrayList<FormItem> items = new ArrayList<FormItem>();

    public void addItem(FormItem item) {
        items.add(item);
    }

    public static String buildKey(long productId, int resourceId) {
        return productId + "_" + resourceId;
    }

    public static File getResourceDir() {
        return new File(AppContextHolder.getInstance().getContext().getFilesDir(), "adscast");
    }

    /**
     * The local file of a downloaded resource, or "" when there is none.
     */
    public static String getResourcePath(long productId, int resourceId) {
        File file = new File(getResourceDir(), buildKey(productId, resourceId));
        return file.exists() ? file.getPath() : "";
    }
}
