/*
 * A plain holder for the three values that pick out one form, matching the productid, groupid and
 * formid columns of myforms and mytraces.
 */
package com.lanrivex.adscast.db.utils;

/**
 * Names one form: its product, its group (1 downloaded, 2 activated) and its form id.
 */
public class FormKey
{
  public long productId;
  public int groupId;
  public long formId;

  public FormKey()
  {
  }

  public FormKey(long productId, int groupId, long formId)
  {
    this.productId = productId;
    this.groupId = groupId;
    this.formId = formId;
  }
}
