package de.prilavik.confluence.enterprisecore.service;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the entities an ActiveObjects stream reads into a list.
 */
public class AOStreamCollector<T> {

    private final List<T> resultSet = new ArrayList<>();

    public void addValue(T value) {
        resultSet.add(value);
    }

    public List<T> getResultSet() {
        return resultSet;
    }
}
