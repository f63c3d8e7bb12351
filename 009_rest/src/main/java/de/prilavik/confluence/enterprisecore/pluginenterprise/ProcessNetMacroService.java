package de.prilavik.confluence.enterprisecore.pluginenterprise;

/**
 * Renders the process-net macro, an overview of processes: its viewer template on a page or in a preview, a plain
 * paragraph with the process net's name in other outputs.
 */
public class ProcessNetMacroService extends EnterpriseMacroService {

    public static final String NAME_PARAMETER = "processNetName";

    public ProcessNetMacroService() {
        super(NAME_PARAMETER);
    }
}
