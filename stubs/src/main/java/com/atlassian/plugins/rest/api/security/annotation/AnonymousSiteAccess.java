// Stand-in for Atlassian's REST API (not Atlassian code): a resource open to anonymous users where the site allows
// anonymous access; the stand-in site does not, so the host answers 401 to anonymous calls of it.
package com.atlassian.plugins.rest.api.security.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface AnonymousSiteAccess {
}
