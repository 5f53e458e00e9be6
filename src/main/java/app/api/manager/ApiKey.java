/*
 * Identifies a service API instance by its API, options and tag, and serves as the map key that
 * FailureRunnable and SignInCallbacks use to look up connections. The hash is computed once at
 * construction from the same three fields that equals compares, so equal keys always hash alike.
 */
package app.api.manager;

import app.common.ObjectUtils;
import app.service.ServiceApi;

public final class ApiKey<O extends ServiceApi.Options> {

	public final ServiceApi<O> api;

	public final O    options;

	public final String tag;

	/**
	 * The hash is cached at construction, which stays correct only because all three fields are
	 * final.
	 */
	public final int    hash;

	public ApiKey(ServiceApi<O> api, O options, String tag) {
		this.api = api;
		this.options = options;
		this.tag = tag;
		hash = ObjectUtils.hashOf(new Object[]{api, options, tag});
	}

	/**
	* @param <O> the options type for the API, if present.
	* @return A new key that represents the API, options and tag.
	*/
	public static <O extends ServiceApi.Options> ApiKey<O> create(ServiceApi<O> api, O options, String tag) {
		return new ApiKey<O>(api, options, tag);
	}

	public final String getApiName() {
		return api.getName();
	}

	public final boolean equals(Object object) {
		if (object == null) {
			return false;
		}
		if (this == object) {
			return true;
		}
		if (!(object instanceof ApiKey)) {
			return false;
		}
		ApiKey key = (ApiKey)object;
		return ObjectUtils.equal(api, key.api) && ObjectUtils.equal(options, key.options) && ObjectUtils.equal(tag, key.tag);
	}

	public final int hashCode() {
		return hash;
	}

}
