/*
 * Stand-in for Play Core's ReviewInfo (the Play Store's review host, not rebuilt): the token of
 * one review request.
 */
package com.google.android.play.core.review;

public class ReviewInfo {
}
