/*
 * Holds the app's settings as four nested bean types that Jackson turns to and from JSON:
 * connection details for the code-hosting services, general UI switches, link display switches and
 * viewer settings. Each type has a no-argument constructor plus setters for deserialization, and
 * an all-arguments constructor for building a response in code. In the three settings types every
 * getter fills a still-null field on first read, mostly from a map fetched from
 * ConfigurationModel.getAllDefaultValues() when the instance is created, so a serialized object
 * shows a default for any key the map knows. Config has no such fallback.
 */
package de.prilavik.confluence.enterprisecore.rest;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import de.prilavik.confluence.enterprisecore.model.ConfigurationModel;

import jakarta.xml.bind.annotation.XmlElement;

import java.util.Map;

/**
 * Classes to represent the app configuration.
 */
public class AppConfigResource {

	/**
	 * private constructor to hide implicit public constructor
	 */
	private AppConfigResource() {}

	/**
	 * Plain holder for client ids, client secrets and base URLs of the connected code-hosting
	 * services; unlike the three settings types below, its getters return null for anything never
	 * set, with no default.
	 */
	@JsonAutoDetect
	public static final class Config {

		private String gitHubClientId;
		private String gitHubClientSecret;
		private String gitLabClientId;
		private String gitLabClientSecret;
		private String gitLabBaseUrl;
		private String bitbucketClientId;
		private String bitbucketBaseUrl;

      /**
       * All seven parameters are Strings, so passing them in the wrong order still compiles and
       * silently swaps values; keep the order of the fields.
       */
      public Config(final String gitHubClientId, final String gitHubClientSecret,
            final String gitLabClientId, final String gitLabClientSecret, final String gitLabBaseUrl,
            final String bitbucketClientId, final String bitbucketBaseUrl) {
         this.gitHubClientId = gitHubClientId;
         this.gitHubClientSecret = gitHubClientSecret;
         this.gitLabClientId = gitLabClientId;
         this.gitLabClientSecret = gitLabClientSecret;
         this.gitLabBaseUrl = gitLabBaseUrl;
         this.bitbucketClientId = bitbucketClientId;
         this.bitbucketBaseUrl = bitbucketBaseUrl;
      }

      /**
       * Jackson needs this no-argument constructor to create the object before applying the
       * setters, since the all-argument constructor carries no creator annotation.
       */
      public Config() {}

      public String getGitHubClientId() {
         return gitHubClientId;
      }

      public String getGitHubClientSecret() {
         return gitHubClientSecret;
      }

      public String getGitLabClientId() {
         return gitLabClientId;
      }

      public String getGitLabClientSecret() {
         return gitLabClientSecret;
      }

      public String getGitLabBaseUrl() {
         return gitLabBaseUrl;
      }

      public String getBitbucketClientId() {
         return bitbucketClientId;
      }
		
      public String getBitbucketBaseUrl() {
         return bitbucketBaseUrl;
      }
      
      public void setGitHubClientId(final String gitHubClientId) {
         this.gitHubClientId = gitHubClientId;
      }

      public void setGitHubClientSecret(final String gitHubClientSecret) {
         this.gitHubClientSecret = gitHubClientSecret;
      }

      public void setGitLabClientId(final String gitLabClientId) {
         this.gitLabClientId = gitLabClientId;
      }

      public void setGitLabClientSecret(final String gitLabClientSecret) {
         this.gitLabClientSecret = gitLabClientSecret;
      }

      public void setGitLabBaseUrl(final String gitLabBaseUrl) {
         this.gitLabBaseUrl = gitLabBaseUrl;
      }

      public void setBitbucketClientId(final String bitbucketClientId) {
         this.bitbucketClientId = bitbucketClientId;
      }

      public void setBitbucketBaseUrl(final String bitbucketBaseUrl) {
         this.bitbucketBaseUrl = bitbucketBaseUrl;
      }
   }

	/**
	 * General UI switches kept as strings such as "true"; a value never set falls back to a
	 * default when read.
	 */
	@JsonAutoDetect
	public static final class GeneralConfig {

		private String showDocumentation;
		private String commentedSaving;
		private String saveZoomPosition;
		private String showEmbeddedComments;
    private String showWelcomeScreen;
    private String showSubprocessDrilldown;
    private String enablePrilavikNews;
    /**
     * Defaults map, fetched once per instance when it is created. It is private and has no getter,
     * so Jackson's default detection does not write it out. A key absent from the map makes the
     * matching getter return null and try again on the next call.
     */
    private final Map<String, String> config = ConfigurationModel.getAllDefaultValues();

    /**
     * Reading changes state: the default is written into the field, so after the first read the
     * field is no longer null. Example: new GeneralConfig().getShowWelcomeScreen() returns "true",
     * and after setShowWelcomeScreen("false") it returns "false".
     */
    public String getShowWelcomeScreen() {
       if (showWelcomeScreen == null) {
          // set default value here, so we don't forget to set it initially
          showWelcomeScreen = "true";
       }
       return showWelcomeScreen;
    }

    /**
     * The default for key "showDocumentation" is read only while the field is null, so a value set
     * by constructor or setter, even an empty string, wins over the default.
     */
    public String getShowDocumentation() {
          if (showDocumentation == null) {
             showDocumentation = config.get("showDocumentation");
          }
          return showDocumentation;
    }

    public String getCommentedSaving() {
       if (commentedSaving == null) {
          commentedSaving = config.get("commentedSaving");
       }
       return commentedSaving;
    }

    public String getSaveZoomPosition() {
       if (saveZoomPosition == null) {
          saveZoomPosition = config.get("saveZoomPosition");
       }
       return saveZoomPosition;
    }

    public String getShowEmbeddedComments() {
       if (showEmbeddedComments == null) {
          showEmbeddedComments = config.get("showEmbeddedComments");
       }
       return showEmbeddedComments;
    }

    /**
     * Like getShowWelcomeScreen and getEnablePrilavikNews, this falls back to the literal "true",
     * not to the defaults map.
     */
    public String getShowSubprocessDrilldown() {
      if (showSubprocessDrilldown == null) {
         // set default value here, so we don't forget to set it initially
         showSubprocessDrilldown = "true";
      }
      return showSubprocessDrilldown;
    }

    public String getEnablePrilavikNews() {
       if (enablePrilavikNews == null) {
          // set default value here, so we don't forget to set it initially
          enablePrilavikNews = "true";
       }
       return enablePrilavikNews;
    }

    /**
     * Any argument passed as null is filled with its default by the getter on first read, so a
     * caller can pass null for settings it does not know.
     */
    public GeneralConfig(final String showDocumentation, final String commentedSaving,
          final String saveZoomPosition, final String showEmbeddedComments,
          final String showWelcomeScreen, final String showSubprocessDrilldown, final String enablePrilavikNews) {
      this.showDocumentation = showDocumentation;
      this.commentedSaving = commentedSaving;
      this.saveZoomPosition = saveZoomPosition;
      this.showEmbeddedComments = showEmbeddedComments;
      this.showWelcomeScreen = showWelcomeScreen;
      this.showSubprocessDrilldown = showSubprocessDrilldown;
      this.enablePrilavikNews = enablePrilavikNews;
    }

    /**
     * Jackson calls this and then the setters for the keys present in the JSON; keys absent from
     * it stay null until their getter is read.
     */
    public GeneralConfig() {}

    /**
     * Setting null brings back the fallback: the next getter call fills the field with the default
     * again.
     */
    public void setShowDocumentation(String showDocumentation) {
      this.showDocumentation = showDocumentation;
    }

    public void setCommentedSaving(String commentedSaving) {
      this.commentedSaving = commentedSaving;
    }

    public void setSaveZoomPosition(String saveZoomPosition) {
      this.saveZoomPosition = saveZoomPosition;
    }

    public void setShowEmbeddedComments(String showEmbeddedComments) {
      this.showEmbeddedComments = showEmbeddedComments;
    }

    public void setShowWelcomeScreen(String showWelcomeScreen) {
      this.showWelcomeScreen = showWelcomeScreen;
    }

    public void setShowSubprocessDrilldown(String showSubprocessDrilldown) {
      this.showSubprocessDrilldown = showSubprocessDrilldown;
    }

    public void setEnablePrilavikNews(String enablePrilavikNews) {
      this.enablePrilavikNews = enablePrilavikNews;
    }
  }

	/**
	 * Switches for which link kinds are shown and whether some open in a tab; every one of the
	 * eleven fields falls back to the defaults map under a key equal to the field's name.
	 */
	@JsonAutoDetect
	public static final class LinkConfig {
		private String showConfluencePageLinks;

		private String showConfluenceAttachmentLinks;

		private String showExternalContentLinks;

		private String showBpmnLinks;

		private String showJiraIssueLinks;

		private String showDmnLinks;

		private String showMdfInstanceLinks;

		private String showBpmnInTab;

		private String showDmnInTab;

		private String showJiraIssuesInTab;

		private String showAnyLinks;

		/**
		 * Same kind of defaults map as in GeneralConfig, fetched per instance and kept out of the
		 * JSON because it has no getter.
		 */
		private final Map<String, String> config = ConfigurationModel.getAllDefaultValues();

	  /**
	   * The pattern shared by every getter below: only a null field is replaced by config.get,
	   * using a key string written out by hand, so renaming a field does not change which default
	   * it reads.
	   */
	  public String getShowConfluencePageLinks() {
	     if (showConfluencePageLinks == null) {
	        showConfluencePageLinks = config.get("showConfluencePageLinks");
	        }
	     return showConfluencePageLinks;
	  }

    public String getShowMdfInstanceLinks() {
       if (showMdfInstanceLinks == null) {
          showMdfInstanceLinks = config.get("showMdfInstanceLinks");
          }
       return showMdfInstanceLinks;
    }

    /**
     * Stored like any other switch; nothing in this type makes the other link switches depend on
     * it.
     */
    public String getShowAnyLinks() {
       if (showAnyLinks == null) {
          showAnyLinks = config.get("showAnyLinks");
       }
       return showAnyLinks;
    }

	  public String getShowConfluenceAttachmentLinks() {
	    if (showConfluenceAttachmentLinks == null) {
	       showConfluenceAttachmentLinks = config.get("showConfluenceAttachmentLinks");
          }
	    return showConfluenceAttachmentLinks;
	  }

	  public String getShowExternalContentLinks() {
     if (showExternalContentLinks == null) {
        showExternalContentLinks = config.get("showExternalContentLinks");
        }
      return showExternalContentLinks;
    }

	  public String getShowBpmnLinks() {
	    if (showBpmnLinks == null) {
	       showBpmnLinks = config.get("showBpmnLinks");
          }
	    return showBpmnLinks;
	  }

	  public String getShowJiraIssueLinks() {
     if (showJiraIssueLinks == null) {
        showJiraIssueLinks = config.get("showJiraIssueLinks");
        }
      return showJiraIssueLinks;
    }

    public String getShowDmnLinks() {
       if (showDmnLinks == null) {
          showDmnLinks = config.get("showDmnLinks");
          }
        return showDmnLinks;
      }

    public String getShowBpmnInTab() {
       if (showBpmnInTab == null) {
          showBpmnInTab = config.get("showBpmnInTab");
          }
        return showBpmnInTab;
      }

    public String getShowDmnInTab() {
       if (showDmnInTab == null) {
          showDmnInTab = config.get("showDmnInTab");
          }
        return showDmnInTab;
      }

    public String getShowJiraIssuesInTab() {
       if (showJiraIssuesInTab == null) {
          showJiraIssuesInTab = config.get("showJiraIssuesInTab");
          }
        return showJiraIssuesInTab;
      }

    /**
     * Eleven String parameters in field order; any passed as null is replaced by its default when
     * first read.
     */
    public LinkConfig(final String showConfluencePageLinks, final String showConfluenceAttachmentLinks,
          final String showExternalContentLinks, final String showBpmnLinks,
          final String showJiraIssueLinks, final String showDmnLinks, final String showMdfInstanceLinks,
    		  final String showBpmnInTab, final String showDmnInTab, final String showJiraIssuesInTab,
    		  final String showAnyLinks) {
      this.showConfluencePageLinks = showConfluencePageLinks;
      this.showConfluenceAttachmentLinks = showConfluenceAttachmentLinks;
      this.showExternalContentLinks = showExternalContentLinks;
      this.showBpmnLinks = showBpmnLinks;
      this.showJiraIssueLinks = showJiraIssueLinks;
      this.showDmnLinks = showDmnLinks;
      this.showMdfInstanceLinks = showMdfInstanceLinks;
      this.showBpmnInTab = showBpmnInTab;
      this.showDmnInTab = showDmnInTab;
      this.showJiraIssuesInTab = showJiraIssuesInTab;
      this.showAnyLinks = showAnyLinks;
    }

    /**
     * Lets Jackson build the object before it runs the setters.
     */
    public LinkConfig() {}

    public void setShowConfluencePageLinks(String showConfluencePageLinks) {
      this.showConfluencePageLinks = showConfluencePageLinks;
    }

    public void setShowConfluenceAttachmentLinks(String showConfluenceAttachmentLinks) {
      this.showConfluenceAttachmentLinks = showConfluenceAttachmentLinks;
    }

    public void setShowExternalContentLinks(String showExternalContentLinks) {
      this.showExternalContentLinks = showExternalContentLinks;
    }

    public void setShowBpmnLinks(String showBpmnLinks) {
      this.showBpmnLinks = showBpmnLinks;
    }

    public void setShowJiraIssueLinks(String showJiraIssueLinks) {
      this.showJiraIssueLinks = showJiraIssueLinks;
    }

    public void setShowDmnLinks(String showDmnLinks) {
      this.showDmnLinks = showDmnLinks;
    }

    public void setShowMdfInstanceLinks(String showMdfInstanceLinks) {
      this.showMdfInstanceLinks = showMdfInstanceLinks;
    }

    public void setShowBpmnInTab(String showBpmnInTab) {
      this.showBpmnInTab = showBpmnInTab;
    }

    public void setShowDmnInTab(String showDmnInTab) {
      this.showDmnInTab = showDmnInTab;
    }

    public void setShowJiraIssuesInTab(String showJiraIssuesInTab) {
      this.showJiraIssuesInTab = showJiraIssuesInTab;
    }

    public void setShowAnyLinks(String showAnyLinks) {
      this.showAnyLinks = showAnyLinks;
    }
  }

	@JsonAutoDetect
	public static final class ViewConfig {
		private String diagramBackgroundColor;
		@XmlElement
		private String loadImageInViewer;
		@XmlElement
		private String showMaximalHeight;
		@XmlElement
    	private String enableCustomViewerHeight;
		@XmlElement
    	private String viewerHeight;
		@XmlElement
        private String showBpmnJsPanel;

		private final Map<String, String> config = ConfigurationModel.getAllDefaultValues();

	  public String getDiagramBackgroundColor() {
	    if (diagramBackgroundColor == null) {
	       diagramBackgroundColor = config.get("diagramBackgroundColor");
          }
	    return diagramBackgroundColor;
	  }

	  public String getLoadImageInViewer() {
	  	if (loadImageInViewer == null) {
	        loadImageInViewer = config.get("loadImageInViewer");
	    }
	  	return loadImageInViewer;
	  }

	  public String getShowMaximalHeight() {
	    if (showMaximalHeight == null) {
	       showMaximalHeight = config.get("showMaximalHeight");
	    }
	    return showMaximalHeight;
	  }
	  
	  public String getEnableCustomViewerHeight() {
		    if (enableCustomViewerHeight == null) {
		    	enableCustomViewerHeight = config.get("enableCustomViewerHeight");
		    }
		    return enableCustomViewerHeight;
		  }

	  /**
	   * No numeric check happens here, so a non-number set through setViewerHeight is returned as
	   * it is.
	   */
	  public String getViewerHeight() {
	    if (viewerHeight == null) {
	    	viewerHeight = config.get("viewerHeight");
	    }
	    return viewerHeight;
	  }

	  public String getShowBpmnJsPanel() {
         if (showBpmnJsPanel == null) {
           showBpmnJsPanel = config.get("showBpmnJsPanel");
         }
         return showBpmnJsPanel;
      }

      /**
       * Six String parameters in field order; null ones fall back to their defaults on first read.
       */
      public ViewConfig(final String diagramBackgroundColor,
            final String loadImageInViewer, final String showMaximalHeight, final String enableCustomViewerHeight, final String viewerHeight, final String showBpmnJsPanel) {
        this.diagramBackgroundColor = diagramBackgroundColor;
        this.loadImageInViewer = loadImageInViewer;
        this.showMaximalHeight = showMaximalHeight;
        this.enableCustomViewerHeight = enableCustomViewerHeight;
        this.viewerHeight = viewerHeight;
        this.showBpmnJsPanel = showBpmnJsPanel;
      }

      /**
       * Lets Jackson build the object before it runs the setters.
       */
      public ViewConfig() {}

      public void setDiagramBackgroundColor(String diagramBackgroundColor) {
        this.diagramBackgroundColor = diagramBackgroundColor;
      }

      public void setLoadImageInViewer(String loadImageInViewer) {
        this.loadImageInViewer = loadImageInViewer;
      }

      public void setShowMaximalHeight(String showMaximalHeight) {
        this.showMaximalHeight = showMaximalHeight;
      }

      public void setEnableCustomViewerHeight(String enableCustomViewerHeight) {
        this.enableCustomViewerHeight = enableCustomViewerHeight;
      }

      public void setViewerHeight(String viewerHeight) {
        this.viewerHeight = viewerHeight;
      }

      public void setShowBpmnJsPanel(String showBpmnJsPanel) {
        this.showBpmnJsPanel = showBpmnJsPanel;
      }
    }

}
