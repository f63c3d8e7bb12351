package de.prilavik.confluence.run;

import de.prilavik.confluence.ManagedDataFieldsStart;
import de.prilavik.confluence.bpmnpluginenterprise.BpmnPluginEnterpriseStart;
import de.prilavik.confluence.cmmnplugin.CmmnPluginStart;
import de.prilavik.confluence.dmnplugin.DmnPluginStart;
import de.prilavik.confluence.dmnpluginenterprise.DmnPluginEnterpriseStart;

import java.nio.file.Path;

import standin.confluence.Host;
import standin.confluence.Site;
import standin.github.GitHubServer;
import standin.gitlab.GitLabServer;

/**
 * Starts one Confluence stand-in on 127.0.0.1 with every app installed.
 * Arguments: [port (default 8090)] [site JSON file (default: the site shipped in stubs)].
 * Beside it run the stand-in GitLab on the next port (OAuth client gitlab-client / gitlab-secret) and the stand-in
 * GitHub on the one after (github-client / github-secret), the GitHub the BPMN app is set to.
 */
public final class Main {

    private Main() {
    }

    public static void main(final String[] args) throws Exception {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        final Site site = args.length > 1 ? Site.read(Path.of(args[1])) : Site.readDefault();
        final GitLabServer gitLab = new GitLabServer();
        gitLab.start(port == 0 ? 0 : port + 1);
        final GitHubServer gitHub = new GitHubServer();
        gitHub.start(port == 0 ? 0 : port + 2);
        final Host host = new Host(site);
        host.install(new ManagedDataFieldsStart(), new CmmnPluginStart(), new DmnPluginStart(), new DmnPluginEnterpriseStart(),
                new BpmnPluginEnterpriseStart(gitHub.getUrl()));
        host.start(port);
        System.out.println("Confluence stand-in with all apps on http://127.0.0.1:" + host.getPort() + "/");
        System.out.println("Stand-in GitLab on " + gitLab.getUrl() + ", stand-in GitHub on " + gitHub.getUrl());
    }
}
