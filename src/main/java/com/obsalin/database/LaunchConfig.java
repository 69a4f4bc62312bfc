/*
 * Binds DataBase to the LaunchConfig table, which has a single integer id column.
 */
package com.obsalin.database;

import android.content.Context;

public class LaunchConfig extends DataBase {
    public LaunchConfig(Context context) {
        super(context, "LaunchConfig");
    }
}
