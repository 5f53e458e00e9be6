package com.briravio.chantillyDLFR;

public class VirtualVisitCardboard extends com.briravio.android.virtualVisit.VirtualVisitCardboard {

}
