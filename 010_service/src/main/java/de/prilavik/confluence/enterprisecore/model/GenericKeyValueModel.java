package de.prilavik.confluence.enterprisecore.model;

import lombok.Data;

/**
 * A key of type E with its value: {"key": ..., "value": ...}.
 */
@Data
public class GenericKeyValueModel<E> {

    private E key;
    private String value;
}
