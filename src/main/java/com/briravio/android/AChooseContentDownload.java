/*
 * Shows a list of content-download choices and returns the chosen one to the calling activity as a
 * result code. onCreate builds the entries from string resources that the subclass supplies, but
 * shows the list only when the launching intent grants remote access to native content.
 * onItemClick reads the code stored in the tapped entry. For the second choice with background
 * download enabled, it asks through a dialog before finishing.
 */
package com.briravio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply every resource id and the adapter, and these abstract getters are called from
 * onCreate and onItemClick.
 */
public abstract class AChooseContentDownload extends Activity implements AdapterView.OnItemClickListener {


    public abstract int getCancelLabel();

    public abstract int getConfirmLabel();

    public abstract int getDownloadMessage();

    public abstract int getDialogTitle();


    public abstract int getFirstDescriptionId();

    public abstract int getFirstTitleId();

    public abstract int getSecondDescriptionId();

    public abstract int getSecondTitleId();

    public abstract int getLayoutId();

    public abstract int getListViewId();

    public abstract SimpleAdapter createAdapter(List<? extends Map<String, ?>> data, String[] from);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        // The extra defaults to false, so an intent without it leads straight to finish() below.
        boolean hasAccessToNativeContent = getIntent().getBooleanExtra("com.briravio.android.hasRemoteAccessToNativeContent", false);
        final List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
        // Each entry carries the result code returned when it is chosen (1 or 2)
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("title", getString(getFirstTitleId()));
        item.put("description", getString(getFirstDescriptionId()));
        item.put("result", new Integer(1));
        mapList.add(item);
        // Without access, the list is never given an adapter and the activity finishes without
        // calling setResult, so the caller sees RESULT_CANCELED.
        if (hasAccessToNativeContent) {
            item = new HashMap<String, Object>();
            item.put("title", getString(getSecondTitleId()));
            item.put("description", getString(getSecondDescriptionId()));
            item.put("result", new Integer(2));
            mapList.add(item);

            ListView lv = (ListView) findViewById(getListViewId());
            // Only title and description are mapped to views; the result value stays in each map
            // for onItemClick.
            lv.setAdapter(createAdapter(mapList, new String[]{"title", "description"}));
            lv.setOnItemClickListener(this);
        } else {
            finish();
        }

    }

    @Override
    @SuppressWarnings("unchecked")
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on the adapter returning the HashMap entries built in onCreate; result is 1 for
        // the first entry and 2 for the second.
        final Integer result = (Integer) ((HashMap<String, Object>) parent.getItemAtPosition(position)).get("result");

        // Example: with hasBackgroundDownload true, tapping the second entry opens the dialog,
        // while tapping the first returns 1 at once.
        if (getIntent().getBooleanExtra("com.briravio.android.hasBackgroundDownload", false)
                && result.intValue() == 2) {
            // show dialog
            final Intent intent = new Intent();
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            // Setting Dialog Title
            alertDialog.setTitle(getDialogTitle());

            // Setting Dialog Message
            alertDialog.setMessage(getDownloadMessage());

            // Setting Positive "Yes" Button
            alertDialog.setPositiveButton(getConfirmLabel(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,int which) {
                    intent.putExtra("com.briravio.android.backgroundDownload", true);
                    // Both buttons return the same code 2 and differ only in the
                    // backgroundDownload extra on the shared intent.
                    setResult(result.intValue(), intent);
                    finish();
                }
            });

            // Setting Negative "NO" Button
            alertDialog.setNegativeButton(getCancelLabel(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    intent.putExtra("com.briravio.android.backgroundDownload", false);
                    setResult(result.intValue(), intent);
                    finish();
                }
            });

            // Showing Alert Message
            alertDialog.show();

        } else {
            // No intent is attached here, so the caller gets no backgroundDownload extra; the
            // codes 1 and 2 differ from RESULT_OK (-1) and RESULT_CANCELED (0).
            setResult(result.intValue());
            finish();
        }
    }
}
