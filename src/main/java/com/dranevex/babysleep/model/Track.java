/*
 * Mutable track record; MediaPlayService clears require_login after login and bumps favor_num on
 * rating.
 */
package com.dranevex.babysleep.model;

public class Track {
    public long id;
    public String name;
    public int favor_num;
    public int user_evaluation;
    public long duration;
    public long size;
    public String url;
    public String background;
    public boolean require_login = false;
}
