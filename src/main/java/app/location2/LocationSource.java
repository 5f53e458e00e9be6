package app.location2;

import com.briravio.portal.userlocator.gps.IGPSPositionGeoTransformer;

import location.PositionTracker;

/**
 * Position tracker that reports freshness and can be reseeded with a fixed position.
 */
public interface LocationSource extends PositionTracker {

	boolean isFresh();

	/** Active while its last fix is fresh. */
	default boolean isActive() {
		return isFresh();
	}

	/** A source with a fresh fix can place the items around the user. */
	default boolean isEnabled() {
		return isFresh();
	}

	void update(IGPSPositionGeoTransformer transformer,
			float latitude,
			float longitude,
			int size, DataSourceConfig runVisitor, 
			long turnStartTime) ;
}
