// Stand-in for Play services' Feature (an optional API feature); the project only keys on it.
package com.google.android.gms.common;

public class Feature {
}
