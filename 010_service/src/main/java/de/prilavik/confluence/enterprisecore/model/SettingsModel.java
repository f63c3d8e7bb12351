package de.prilavik.confluence.enterprisecore.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The app's settings: whether editing is restricted to the whitelisted spaces.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SettingsModel {

    private boolean restricted;
}
