package com.ixnorix.ezphoto.tools;

import android.graphics.drawable.Drawable;

/**
 * One row of the visa and passport list. Type 1 rows are common sizes with passport and visa
 * lines, type 2 rows have an icon and a detail line. Absent texts are null, an absent icon null or 0.
 */
public class VisaPassData {
    private int type;
    private String name;
    private String passport;
    private String visa;
    private String detail;
    private Drawable icon;
    private int iconResId;
    private int width;
    private int height;

    public VisaPassData(int type, String name, String passport, String visa, String detail, Drawable icon, int width, int height) {
        this.type = type;
        this.name = name;
        this.passport = passport;
        this.visa = visa;
        this.detail = detail;
        this.icon = icon;
        this.width = width;
        this.height = height;
    }

    public VisaPassData(int type, String name, String passport, String visa, String detail, int iconResId, int width, int height) {
        this(type, name, passport, visa, detail, (Drawable) null, width, height);
        this.iconResId = iconResId;
    }

    public String getName() {
        return name;
    }

    public String getPassport() {
        return passport;
    }

    public String getVisa() {
        return visa;
    }

    public String getDetail() {
        return detail;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
