/*
 * Cursor adapter base class that inflates item and drop-down views from layout resources through a
 * LayoutInflater obtained once from the context; binding cursor data to those views is left to
 * subclasses.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

/**
 * Cursor adapter that inflates its item and drop-down views from a layout resource.
 */
public abstract class CursorViewAdapter extends CursorAdapter {

    public int layoutResource;
    public int dropDownLayoutResource;
    public LayoutInflater inflater;
    
    @Deprecated
    public CursorViewAdapter(Context context, int resource, Cursor cur, boolean autoRequery) {
        super(context, cur, autoRequery);
        // Both layouts start as the same resource; because the fields are public, the drop-down
        // layout can be changed afterwards.
        layoutResource = dropDownLayoutResource = resource;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public View newView(Context context, Cursor cur, ViewGroup parent) {
        // attachToRoot is false, so the parent only supplies layout parameters and the adapter's
        // owner adds the view.
        return  inflater.inflate(layoutResource, parent, false);
    }
    
    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(dropDownLayoutResource, parent, false);
    }
}
