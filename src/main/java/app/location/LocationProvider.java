/*
 * Registry that hands out a new session for each lookup. Each session exposes a tracker that
 * delegates to one optional wrapped tracker. Channels fall back to an empty LocationList, and the
 * reported name is always the wrapped tracker's, captured at construction.
 */
package app.location;

import location.PositionTracker;
import location.Track;
import location.TrackerProvider;
import location.TrackerRegistry;

public class LocationProvider implements TrackerRegistry
{
	public PositionTracker source;
	public String sourceName;
	
	public LocationProvider(PositionTracker s)
	{
		source = s;
		sourceName = source != null ? source.getName() : null;
	}


	@Override
	public TrackerProvider find(String name)
	{
		return new ProviderSession(name);
	}
	
	public class ProviderSession implements TrackerProvider
	{
		public ProviderSession(String name)
		{
			// Inside this class, source means the session's own ProviderSource field, which
			// shadows the outer wrapped tracker.
			super();
			source = new ProviderSource();
			source.name = name;
		}
		
		public ProviderSource source;
		@Override
		public PositionTracker getTracker()
		{
			return source;
		}
	
	}
	
	public class ProviderSource implements PositionTracker
	{
		public String name;
		public ProviderSource()
		{
		}
		
		@Override
		public Track getChannel(int i)
		{
			// A new list is built on each fallback, so callers never get null and never share an
			// instance.
			if(LocationProvider.this.source != null){
				Track ch = LocationProvider.this.source.getChannel(i);
				if(ch != null){
					return ch;
				}
			}
			// fall back to an empty track named after the source
			return new LocationList(sourceName);
		}
		
		@Override
		public String getName()
		{
			return LocationProvider.this.sourceName;
		}

		/**
		 * The wrapped tracker is shared by every session, so it keeps running.
		 */
		@Override
		public void stop()
		{
		}
	
	}
}
