/*
 * Holds five distinct PortalContext.Key instances plus two aliases. PUSH_GAMMA is the very same
 * object as GAMMA, and MAP_OBJECTS_KEY the same as ALPHA, so either name of a pair refers to one
 * key.
 */
package app.push2;

import app.portal.PortalContext;

/**
 * Common stuff put in one place.
 *
 */
public interface PushConstants {

  public static final PortalContext.Key ALPHA = new PortalContext.Key();

  public static final PortalContext.Key BETA = new PortalContext.Key();

  public static final PortalContext.Key GAMMA = new PortalContext.Key();

  public static final PortalContext.Key DELTA = new PortalContext.Key();

  public static final PortalContext.Key EPSILON = new PortalContext.Key();

  public static final PortalContext.Key PUSH_GAMMA = GAMMA;

  public static final PortalContext.Key MAP_OBJECTS_KEY = ALPHA;

}
