package de.prilavik.confluence.enterprisecore.model;

/**
 * Tells the shared code which app, and so which diagram macro, it serves.
 */
public interface IPluginService {

    /**
     * @return the diagram macro of this app
     */
    MacroNameEnum getMacroName();

    /**
     * @param diagramMacroName - macro name as String
     * @return the diagram macro of that name, or null if there is none
     */
    MacroNameEnum getMacroName(String diagramMacroName);
}
