package de.prilavik.confluence.dmnplugin.service;

/**
 * Each method returns null on success or an error message on failure. The source macro is derived
 * from toMacro.
 */
public interface MigrationService {
    /**
     *
     * @param pageId the id of the page
     * @param toMacro the name of the macro
     * @return String with error or null
     */
    String migrateMacrosOnPage(String pageId, String toMacro);

    /**
     *
     * @param toMacro the name of the macro
     * @return String with error or null
     */
    String migrateAllMacros(String toMacro);

    /**
     *
     * @param pageId the id of the page
     * @param macroId the macro id
     * @param toMacro the name of the macro
     * @return String with error or null
     */
    String migrateMacro(String pageId, String macroId, String toMacro);
}
