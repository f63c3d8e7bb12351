package de.prilavik.confluence.enterprisecore.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A space on the whitelist: its key, name and the date it was added.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SpaceAccessModel {

    private String key;
    private String name;
    private String date;
}
