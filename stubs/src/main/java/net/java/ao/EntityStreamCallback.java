// Stand-in for the callback of Atlassian's ActiveObjects (not Atlassian code; AO 0.8.2 has no streaming): gets each entity a stream reads.
package net.java.ao;

public interface EntityStreamCallback<T extends RawEntity<K>, K> {

    void onRowRead(T entity);
}
