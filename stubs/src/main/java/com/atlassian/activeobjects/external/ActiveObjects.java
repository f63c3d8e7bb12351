// Stand-in for Atlassian's ActiveObjects (not Atlassian code): hands on to the real net.java.ao 0.8.2 EntityManager
// on an in-memory HSQLDB, one database per app, its entity tables created when the app declares them.
package com.atlassian.activeobjects.external;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

import net.java.ao.DBParam;
import net.java.ao.EntityManager;
import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;
import net.java.ao.RawEntity;
import net.java.ao.schema.UnderscoreFieldNameConverter;
import net.java.ao.schema.UnderscoreTableNameConverter;

public class ActiveObjects {

    private static final AtomicInteger DATABASES = new AtomicInteger();

    private final EntityManager entityManager;

    @SafeVarargs
    public ActiveObjects(String name, Class<? extends RawEntity<?>>... entities) {
        entityManager = new EntityManager("jdbc:hsqldb:mem:" + name + "-" + DATABASES.incrementAndGet(), "sa", "");
        entityManager.setFieldNameConverter(new UnderscoreFieldNameConverter(true));
        entityManager.setTableNameConverter(new UnderscoreTableNameConverter(true));
        try {
            entityManager.migrate(entities);
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot create the tables of " + name, e);
        }
    }

    public <T extends RawEntity<K>, K> T create(Class<T> type, DBParam... params) {
        try {
            return entityManager.create(type, params);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public <T extends RawEntity<K>, K> T[] find(Class<T> type) {
        try {
            return entityManager.find(type);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public <T extends RawEntity<K>, K> T[] find(Class<T> type, Query query) {
        try {
            return entityManager.find(type, query);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public <T extends RawEntity<K>, K> T[] find(Class<T> type, String criteria, Object... parameters) {
        try {
            return entityManager.find(type, criteria, parameters);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands each entity the query finds to the callback. */
    public <T extends RawEntity<K>, K> void stream(Class<T> type, Query query, EntityStreamCallback<T, K> callback) {
        // Unlike ActiveObjects, which streams rows as it reads them, this stub first loads every
        // match through find and then calls back once for each entity.
        for (T entity : find(type, query)) {
            callback.onRowRead(entity);
        }
    }

    /** Deletes the entities that match the criteria (all of them when it is null); returns how many. */
    public <K> int deleteWithSQL(Class<? extends RawEntity<K>> type, String criteria, Object... parameters) {
        // Unlike ActiveObjects, which runs one SQL DELETE, this stub loads the matches and deletes
        // them as entities.
        RawEntity<K>[] entities = criteria == null ? find(type) : find(type, criteria, parameters);
        delete(entities);
        return entities.length;
    }

    public void delete(RawEntity<?>... entities) {
        try {
            entityManager.delete(entities);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
