package de.prilavik.confluence.dmnpluginenterprise.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;

/**
 * Static getting-started page. execute always succeeds, and the view reads only the constants
 * below.
 */
public class GetStartedAction extends ConfluenceActionSupport {

  private final static String webResourceKey = "de.prilavik.confluence.dmn-plugin-enterprise.getstarted";
  private final static String pluginShorthand = "DMN";
  private final static String imageClass = "vxcp-ent-screenshot-welcome-screen-dmn";

  public String execute() {
    return SUCCESS;
  }

  /**
   * @return String: short name of this app
   */
  public static String getPluginShorthand() {
    return pluginShorthand;
  }

  /**
   * To be used inside getting-started js/css
   *
   * @return String: unique String as defined inside atlassian-plugin.xml
   */
  public String getWebResourceKey() {
    return webResourceKey;
  }

  /**
   * @return String: CSS class of the screenshot on the getting-started page
   */
  public static String getImageClass() {
    return imageClass;
  }

}
