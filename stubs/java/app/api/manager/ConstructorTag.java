// Stand-in for the marker type (renamed here) that tells FeatureKey's constructor apart.
package app.api.manager;

public final class ConstructorTag {
}
