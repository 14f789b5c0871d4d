/*
 * Empty marker type that the banner and its ad web view accept and store as their listener.
 */
package com.eltatro.diandeows.adviews;

public interface AdListener
{
}
