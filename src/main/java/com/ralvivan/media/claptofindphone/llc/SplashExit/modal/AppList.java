/*
 * Plain data holder for one list entry, filled by the JSON parser and read by the adapter.
 */
package com.ralvivan.media.claptofindphone.llc.SplashExit.modal;

/**
 * One promoted app: its name, the address of its icon and the link to its store page.
 */
public class AppList {
    private String name;
    private String icon;
    private String link;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
