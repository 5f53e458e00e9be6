/*
 * Base for resolvers. It defines Param, a named request parameter with a required flag, which
 * starts with no value and position -1.
 */
package app.web;

import app.slideshow.model.Resolver;
import request.Request;

public abstract class BaseUrlParams implements Resolver {

	public static class Param implements Request {
		public String name;
		public String value = null;
		public int position = -1;
		public boolean required;

		public Param(String name, boolean required) {
			this.name = name;
			this.required = required;
		}
	}
}
