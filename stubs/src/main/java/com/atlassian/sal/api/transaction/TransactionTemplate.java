// Stand-in for Atlassian SAL's API (not Atlassian code): runs work in a transaction; the stand-in's stores need none, so it runs the callback.
package com.atlassian.sal.api.transaction;

public class TransactionTemplate {

    public <T> T execute(TransactionCallback<T> callback) {
        return callback.doInTransaction();
    }
}
