package com.briravio.chantillyDLFR;

public class VirtualVisit extends com.briravio.android.virtualVisit.VirtualVisit {

}
