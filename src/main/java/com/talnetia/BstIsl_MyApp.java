package com.talnetia;

/**
 * One app shown by BstIsl_MyListViewAdapter: its name and the icon that Glide loads (a URL or
 * an android_asset path).
 */
public class BstIsl_MyApp {
    private String name;
    private String icon;

    /**
     * Both values are kept exactly as given, with no checks.
     */
    public BstIsl_MyApp(String name, String icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
