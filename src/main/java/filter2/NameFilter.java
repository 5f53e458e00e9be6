package filter2;

/**
 * Accepts or rejects an item id (PoiFilterProvider.PoiFilter: the items it lists).
 */
public interface NameFilter
{
	boolean containsId(String id);

	default boolean acceptsName(String name)
	{
		return containsId(name);
	}
}
