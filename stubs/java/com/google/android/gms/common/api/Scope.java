// Stand-in for Play services' Scope (an OAuth scope); the project only passes sets of them on.
package com.google.android.gms.common.api;

public class Scope {
}
