/*
 * Plain serializable album record with id, title, icon and description.
 */
package com.dranevex.babysleep.model;

import java.io.Serializable;

public class Album implements Serializable{
    public long id;
    public String title;
    public String icon;
    public String desc;
}
