/*
 * Holds the diagram macro that one app was created with, and maps any diagram macro name to its
 * enum value through MacroNameEnum.
 */
package de.prilavik.confluence.enterprisecore.service;

import de.prilavik.confluence.enterprisecore.model.IPluginService;
import de.prilavik.confluence.enterprisecore.model.MacroNameEnum;

/**
 * The {@link IPluginService} of one app, created with that app's diagram macro.
 */
public class PluginServiceImpl implements IPluginService {

    private final MacroNameEnum macroName;

    public PluginServiceImpl(MacroNameEnum macroName) {
        this.macroName = macroName;
    }

    @Override
    public MacroNameEnum getMacroName() {
        return macroName;
    }

    @Override
    public MacroNameEnum getMacroName(String diagramMacroName) {
        // This overload ignores the stored macro, so the result depends only on the given name.
        return MacroNameEnum.fromMacroName(diagramMacroName);
    }
}
