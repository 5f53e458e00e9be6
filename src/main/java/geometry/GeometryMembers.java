package geometry;

public interface GeometryMembers {
    Geometry getMember(int index);

    void addMember(Geometry member);

    int size();
}
