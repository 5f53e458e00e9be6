package com.briravio.chantillyDLFR;

/**
 * Extension de {@link com.briravio.android.FenixActivity}
 */
public class FenixActivity extends com.briravio.android.FenixActivity {
}
