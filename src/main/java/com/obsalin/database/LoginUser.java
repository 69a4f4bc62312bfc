/*
 * Binds DataBase to the LoginUser table, which holds the user id, token and account.
 */
package com.obsalin.database;

import android.content.Context;

public class LoginUser extends DataBase {
    public LoginUser(Context context) {
        super(context, "LoginUser");
    }

}
