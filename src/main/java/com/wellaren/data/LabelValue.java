/*
 * A plain pair with no checks; either field may be null.
 */
package com.wellaren.data;

/** One labelled value, shown as a row. */
public class LabelValue {
    public String label;
    public String value;
}
