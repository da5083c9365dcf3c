package com.idescout.sql;

import android.content.Context;

/**
 * Stand-in for SQLScout's debug server, a desktop tool that browses the app's databases over a
 * socket. No registry serves it; this plain stand-in opens nothing.
 */
public final class SqlScoutServer {

    private SqlScoutServer() {
    }

    public static SqlScoutServer create(Context context, String packageName) {
        return new SqlScoutServer();
    }
}
