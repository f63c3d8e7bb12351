/*
 * Exposes plugin settings under /settings, all delegated to SettingsResource. A read of the
 * restricted flag and a per-page canEdit query need no login, while an update requires Confluence
 * admin status checked on a context built from the request.
 */
package de.prilavik.confluence.dmnpluginenterprise.rest;

import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;

import de.prilavik.confluence.enterprisecore.model.SettingsModel;
import de.prilavik.confluence.enterprisecore.rest.SettingsResource;
import de.prilavik.confluence.enterprisecore.security.AuthValidator;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

@Path(SettingsController.PATH)
@AnonymousSiteAccess
public class SettingsController {

	public static final String PATH = "/settings";

	private final SettingsResource settingsResource;
	private final AuthValidator authValidator;

	@Inject
	public SettingsController(final SettingsResource settingsResource,
							  final AuthValidator authValidator) {
		this.settingsResource = settingsResource;
		this.authValidator = authValidator;
	}

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response isRestricted() {
		// No request is taken and no check runs; the answer comes from SettingsResource alone.
		return settingsResource.isRestricted();
	}

	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response update(@Context final HttpServletRequest request,
						   final SettingsModel settings) {
		// Only update checks admin status, and it does so before the settings model is passed on.
		authValidator.createContext(request).checkConfluenceAdminStatus();
		return settingsResource.update(settings);
	}

	@GET
	@Path("/canEdit/{pageId}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response canEdit(@PathParam("pageId") final String pageId) {
		// pageId stays a String from the path, so /settings/canEdit/12345 passes "12345". No auth
		// context is built here.
		return settingsResource.canEdit(pageId);
	}
}
