/*
 * Wraps one value of any type T so it serializes as a one-field object.
 */
package de.prilavik.confluence.enterprisecore.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One user property value: {"value": ...}.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class UserPropertyDto<T> {

    private T value;
}
