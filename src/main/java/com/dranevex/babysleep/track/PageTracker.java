/*
 * Holds one global mutable page name, set by MainActivity per tab.
 */
package com.dranevex.babysleep.track;

/**
 * 页面埋点工具类
 */

public final class PageTracker {
  public static String currentPage = "";
}
