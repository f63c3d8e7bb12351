// Stand-in for Atlassian SAL's API (not Atlassian code): work to run in a transaction.
package com.atlassian.sal.api.transaction;

public interface TransactionCallback<T> {

    T doInTransaction();
}
