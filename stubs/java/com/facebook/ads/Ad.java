/*
 * Stand-in for Facebook's Audience Network SDK (com.facebook.ads): an ad, as its listener is told.
 */
package com.facebook.ads;

public interface Ad {
}
