package geometry;

public interface Bounded {
    BoundingBox getBoundingBox();
}
