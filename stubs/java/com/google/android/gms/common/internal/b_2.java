// Stand-in for Play services' account accessor (renamed b_2) that a sign-in hands to a client.
package com.google.android.gms.common.internal;

public interface b_2 {
}
