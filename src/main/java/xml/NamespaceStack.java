package xml;

import java.util.Stack;

import binding.BindingContext;

public class NamespaceStack implements BindingContext
{
	public String[] names;
	public Class[] _types;
	public binding.Mapping[] handlers;
	public String[] namespaces;
	public int top;
	public String[] prefixes;
	public Object[] values;
	public Stack stack;
	public int size;

	/**
	 * @param names not used
	 * @param types the mapped classes
	 * @param namespaces the namespaces; the first two prefixes are "" and "xml:"
	 */
	public NamespaceStack(String[] names, Class[] types, String[] namespaces)
	{
		super();
		
		// Every entry in types must be non-null, since each name is read from it.
		size = types.length;
		handlers = new binding.Mapping[size];
		this.names = new String[size];
		_types = new Class[size];
		
		for (int i = 0; i < _types.length; i++)
		{
			_types[i] = types[i];
			// Holds each class's fully qualified name, at the same index as its class.
			this.names[i] = _types[i].getName();
		}
		
		// The array must hold at least two entries, or the prefix writes below go out of bounds.
		this.namespaces = namespaces;
		prefixes = new String[namespaces.length];
		// The remaining prefixes stay null.
		prefixes[0] = "";
		prefixes[1] = "xml:";
		stack = new Stack();
		top = -1;
		values = new Object[20];
	}
}
