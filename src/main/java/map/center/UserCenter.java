package map.center;

import com.briravio.portal.userlocator.IPosition;
import location.PositionTracker;
import location.Track;

/**Represents a movable center which may track changes in the user position using a position tracker*/
public class UserCenter implements Center {
    public static PositionTracker defaultSource;

    static public void configure(PositionTracker value) {
        defaultSource = value;
    }
    public PositionTracker source = null;

    public final PositionTracker getSource() {
        // An instance source takes precedence over the shared default.
        return source != null ? source : defaultSource;
    }
    public IPosition position = null;
    /**Returns the type of this center*/
    public String getType() {
        return "USER_CENTER_TYPE";
    }
    /**Reads the current position from the source's track, if it has any entries*/
    public final void updatePosition() {
        Track t = getSource().getChannel(1);
        // With an empty or missing track, the previous position is kept.
        if (t != null && t.size() > 0) {
            position = t.getCurrentPosition();
        }
    }
    /**Whether the other center is a user center at the same location*/
    public boolean equals(Object o) {
        // o must not be null; comparing coordinates may fetch the position.
        if (!o.getClass().getName().equals(this.getClass().getName())) {
            return false;
        } else {
            UserCenter that = (UserCenter) o;
            return that.getType().equals(getType()) && (that.getX() == getX()) && (that.getY() == getY());
        }
    }
    public double getX() {
        // The position is fetched only once; later calls reuse it until updatePosition is called.
        if (position == null) {
            updatePosition();

        }
        // Requires a track with at least one entry by the time of the first call.
        return position.getCenterX();
    }
    public double getY() {
        if (position == null) {
            updatePosition();
        }
        return position.getCenterY();
    }
}
