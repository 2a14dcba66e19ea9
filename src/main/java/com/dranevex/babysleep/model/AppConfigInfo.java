/*
 * Plain holder for a review flag and two URL strings.
 */
package com.dranevex.babysleep.model;

public class AppConfigInfo {
    public boolean is_during_review;
    public String login_url;
    public String web_url;
}
