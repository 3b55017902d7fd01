// Stand-in for AdWords conversion tracking (com.google.ads.conversiontracking), which no registry
// serves here: it keeps the conversions reported and sends nothing.
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AdWordsConversionReporter {

    private static final List<String[]> reported = new ArrayList<>();

    public static synchronized void reportWithConversionId(Context context, String conversionId,
                                                           String label, String value, boolean isRepeatable) {
        reported.add(new String[]{conversionId, label, value, String.valueOf(isRepeatable)});
    }
}
