/*
 * Stand-in for Play Core's ReviewManager (the Play Store's review host, not rebuilt): with no
 * store to ask, each request succeeds at once with real Tasks, and each step is logged under the
 * tag "ReviewManager". No review dialog is shown.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {

    public Task<ReviewInfo> requestReviewFlow() {
        Log.d("ReviewManager", "requestReviewFlow");
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.d("ReviewManager", "launchReviewFlow");
        return Tasks.forResult(null);
    }
}
