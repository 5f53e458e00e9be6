/*
 * Base for renderers that decide whether to wrap their output in a link, and it holds the shared
 * portal and settings. The constructor reads two category id lists through
 * CategoryFilter.parseIdList. isTooltipAvoided uses the AR list for layer type Layer.ID_KEY and
 * the map list for every other type, then asks CategoryFilter.isAllowed about the id.
 */
package quasatec;

import tree.Tree;

import app.portal.CategoryFilter;
import app.portal.PortalContext;
import app.slideshow.model.Settings2;

import layer.Layer;

public abstract class AbstractTooltipRenderer
{
   public PortalContext portal;
   public Settings2 settings;
   public int[] avoidOnMap;
   public int[] avoidOnAr;

   public AbstractTooltipRenderer(
         PortalContext portal, Settings2 settings)
   {
      this.portal = portal;
      this.settings = settings;
      avoidOnMap = CategoryFilter.parseIdList(
            "catIdsToAvoidTooltipOnMap", portal);
      avoidOnAr = CategoryFilter.parseIdList(
            "catIdsToAvoidTooltipOnAR", portal);
   }

   public String featureId(Tree row)
   {
      return row.getId();
   }

   public boolean isTooltipAvoided(int row, String layerType)
   {
      // Callers pass the row weight as the id, and Layer.DEFAULT_KEY when params give no layer
      // type.
      return layerType != null && Layer.ID_KEY.equals(layerType)
            ? isAvoidedOnAr(row)
            : isAvoidedOnMap(row);
   }

   public final boolean isAvoidedOnAr(int catId)
   {
      return CategoryFilter.isAllowed(catId, avoidOnAr);
   }

   public final boolean isAvoidedOnMap(int catId)
   {
      return CategoryFilter.isAllowed(catId, avoidOnMap);
   }
}
