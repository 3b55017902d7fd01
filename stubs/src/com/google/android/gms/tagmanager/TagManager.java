// Stand-in for Google Tag Manager (com.google.android.gms.tagmanager), which no registry serves
// here: one instance per process, holding the context; it loads and sends nothing.
package com.google.android.gms.tagmanager;

import android.content.Context;

public class TagManager {

    private static TagManager instance;
    private final Context context;

    private TagManager(Context context) {
        this.context = context;
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null)
            instance = new TagManager(context.getApplicationContext());
        return instance;
    }
}
