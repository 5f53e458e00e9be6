/*
 * Pairs an ApiKey with a Feature as a value key. equals and hashCode both use only these two
 * fields, so instances work in hash-based collections, and toString lists both.
 */
package app.api.manager;

import com.google.android.gms.common.Feature;

import app.common.ObjectUtils;

public final class FeatureKey {

	public final ApiKey<?> key;

	public final Feature  feature;

	public FeatureKey(ApiKey key, Feature feature, ConstructorTag tag) {
		this.key = key;
		this.feature = feature;
	}

	public static Feature getFeature(FeatureKey featureKey) {
		return featureKey.feature;
	}

	public static ApiKey getKey(FeatureKey featureKey) {
		return featureKey.key;
	}

	public final boolean equals(Object o) {
		if (o != null && o instanceof FeatureKey) {
			FeatureKey me = (FeatureKey)o;
			return ObjectUtils.equal(key, me.key) && ObjectUtils.equal(feature, me.feature);
		}
		return false;
	}

	public final int hashCode() {
		// Recomputed on each call rather than cached, from the same two fields that equals
		// compares.
		return ObjectUtils.hashOf(key, feature);
	}

	public final String toString() {
		return ObjectUtils.describe(this)
			.add("key", key)
			.add("feature", feature).toString();
	}

}
