package de.prilavik.confluence.enterprisecore.model;

/**
 * The properties the apps keep per user: UI state and the GitHub and GitLab logins.
 */
public enum UserPropertyEnum {
    SHOW_WELCOME_SCREEN,
    UX_INFO_SCREEN,
    LAST_NEWS_SEEN_DATE,
    IS_MINIMAP_OPEN,
    IS_ATTRIBUTE_PANEL_OPEN,
    GITHUB_OAUTH_STATE,
    GITHUB_TOKEN,
    GITLAB_OAUTH_STATE,
    GITLAB_TOKEN
}
