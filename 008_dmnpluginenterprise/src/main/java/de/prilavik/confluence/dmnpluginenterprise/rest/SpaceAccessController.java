/*
 * Manages a whitelist of Confluence spaces under /spaces. Listing, adding and removing entries
 * require Confluence admin status. Checking one space by key instead requires authentication plus
 * VIEW permission on that space. Every method runs its check on a context built from the request
 * before delegating to SpaceAccessResource.
 */
package de.prilavik.confluence.dmnpluginenterprise.rest;

import com.atlassian.confluence.security.Permission;

import de.prilavik.confluence.enterprisecore.model.SpaceAccessModel;
import de.prilavik.confluence.enterprisecore.rest.SpaceAccessResource;
import de.prilavik.confluence.enterprisecore.security.AuthValidator;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

@Path(SpaceAccessController.PATH)
public class SpaceAccessController {

	public static final String PATH = "/spaces";

	private final SpaceAccessResource spaceAccessResource;
	private final AuthValidator authValidator;

	@Inject
	public SpaceAccessController(final SpaceAccessResource spaceAccessResource,
								 final AuthValidator authValidator) {
		this.spaceAccessResource = spaceAccessResource;
		this.authValidator = authValidator;
	}

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAllWhitelistedSpaces(@Context final HttpServletRequest request) {
		// The admin check runs before the whitelist is read.
		authValidator.createContext(request).checkConfluenceAdminStatus();
		return spaceAccessResource.getAllWhitelistedSpaces();
	}

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("/{key}")
	public Response isSpaceInWhitelistedSpaces(@Context final HttpServletRequest request,
											   @PathParam("key") final String spaceKey) {
		// Non-admins may ask about a single space, but only after authentication and then VIEW
		// permission on that same key are checked, in that order.
		authValidator.createContext(request).checkAuthentication()
				.checkSpacePermission(spaceKey, Permission.VIEW);
		return spaceAccessResource.isSpaceInWhitelistedSpaces(spaceKey);
	}

	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response addSpaceToWhiteList(@Context final HttpServletRequest request,
										final SpaceAccessModel space) {
		authValidator.createContext(request).checkConfluenceAdminStatus();
		// The admin check comes first. The JSON body, bound to SpaceAccessModel, is then passed on
		// as is.
		return spaceAccessResource.addSpaceToWhitelist(space);
	}

	@DELETE
	@Produces(MediaType.APPLICATION_JSON)
	@Path("/{key}")
	public Response removeSpaceFromWhitelistByKey(@Context final HttpServletRequest request,
			@PathParam("key") final String spaceKey) {
		// GET and DELETE share the /{key} path, and the HTTP method picks the handler. DELETE
		// requires admin status rather than VIEW on the space.
		authValidator.createContext(request).checkConfluenceAdminStatus();
		return spaceAccessResource.removeSpaceFromWhitelistByKey(spaceKey);
	}
}
