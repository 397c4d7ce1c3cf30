/*
 * Kinds of deferred ad request; loadPendingAds picks a load method by these.
 */
package app.ads;

enum AdType { banner, interstitial, rewarded }
