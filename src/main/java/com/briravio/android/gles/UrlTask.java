/*
 * Fetches a text resource for a path and forwards it to a callback. The constructor stores the
 * loader, path and callback, then submits the task itself to the executor. run asks the loader for
 * the text at path and passes non-empty text to the callback when one is set.
 */
package com.briravio.android.gles;

import app.http.ResourceLoader;
import app.server.TaskExecutor;

public class UrlTask implements GlesFactory.MapHandle, Runnable
{
public ResourceLoader loader;
public String path;


public StringCallback callback;
public UrlTask(ResourceLoader loader, TaskExecutor taskExecutor, String path, StringCallback callback){
    this.loader=loader;
    this.path=path;
   this.callback=callback;
    // The fields are assigned before scheduling because run reads all three of them, possibly as
    // soon as execute accepts the task.
    try {
        taskExecutor.execute(this);
    }
    catch (InterruptedException ex) {
        // the task is simply not scheduled
        Thread.currentThread().interrupt();
    }
}



@Override
public void run()
{
        loader.loadText(path, new ResourceLoader.TextCallback() {
            @Override
            public void onText(String json)
            {
                // A null callback or empty text is dropped without any call, so the callback only
                // ever sees non-empty strings.
                if (callback != null && json.length() != 0) {
                    callback.onValue(json);
                }
            }
        });


}
}
