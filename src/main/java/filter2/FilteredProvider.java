package filter2;

import app.broker.BrokerApi;
import app.broker.BrokerException;
import app.filter.IndexFilter;
import app.filter.QueryPlan;
import app.filter.ValueFilter;
import app.layout.Element;
import app.layout.FontRegistry;
import app.layout.IntMatcher;
import app.model.NodeTree;
import filter.AndFilter;
import app.info.AppInfo;
import tree.Style;
import tree.Tree;

/**
 * A Broker API implementation that applies a filter to item ids. For <i>fetch</i> and <i>lookup</i>, item names
 * not accepted by the filter are rejected. For <i>query</i>, results respect the filter.
 */
public class FilteredProvider implements BrokerApi
{
	public BrokerApi source;
	public IntFilter filter;
	public Element cache;

	/**
	 * Reads the outer filter field at each call, so replacing that field also changes what this
	 * matcher accepts.
	 */
	public final class IdFilter implements IntMatcher
	{
		public IdFilter()
		{
		}

		@Override
		public boolean matches(int id)
		{
			return filter.accept(id);
		}
	}

	/**
	 * Checks an item's id against the name rules of the current filter.
	 */
	public final class ItemFilter implements ValueFilter
	{
		public ItemFilter()
		{
		}

		@Override
		public boolean accepts(Style item)
		{
			return filter.acceptsName(item.getId());
		}
	}

	public FilteredProvider(BrokerApi source, IntFilter filter)
	{
		this.source = source;
		this.filter = filter;
		// The filtered registry is built once here and returned by every getRegistry call.
		cache = FontRegistry.getInstance().filter(source.getRegistry(), new IdFilter(), AppInfo.getInstance());
	}

	/**
	 * @see app.broker.BrokerApi#lookup(java.lang.String)
	 */
	@Override
	public Tree lookup(String name) throws BrokerException
	{
		// Names the filter rejects never reach the source.
		if (filter.acceptsName(name))
		{
			return source.lookup(name);
		}
		else
		{
			throw new BrokerException(2);
		}
	}

	/**
	 * @see app.broker.BrokerApi#query(app.filter.QueryPlan)
	 */
	@Override
	public NodeTree query(QueryPlan plan) throws BrokerException
	{
		IndexFilter name = plan.getRoot();

		// A plan without a root cannot be filtered, so it is refused instead of passed through.
		if (name != null)
		{
			ValueFilter original = plan.getValueFilter();
			ValueFilter item = new ItemFilter();
			// The item check is combined with any existing value filter, so neither filter's rules
			// are lost.
			name.addFilter(original != null ? (ValueFilter) new AndFilter(item, original) : item);
			try
			{
				return source.query(plan);
			}
			finally
			{
				// Puts back the caller's filter, so after the call, whether it returns or throws,
				// the plan's value filter matches what it was before.
				name.addFilter(original);
			}
		}
		else
		{
			throw new BrokerException(4);
		}
	}

	/**
	 * @see app.broker.BrokerApi#fetch(java.lang.String)
	 */
	@Override
	public Style fetch(String name) throws BrokerException
	{
		if (filter.acceptsName(name))
		{
			return source.fetch(name);
		}
		else
		{
			throw new BrokerException(2);
		}
	}

	/**
	 * @see app.broker.BrokerApi#getRegistry()
	 */
	@Override
	public Element getRegistry()
	{
		return cache;
	}
}
