// Stand-in for the TagView library (not served): one tag and how it is drawn.
package com.cunoraz.tagview;

public class Tag {
    public String text;
    public float tagTextSize = 14;
    public int layoutColor;
    public boolean isDeletable;

    public Tag(String text) {
        this.text = text;
    }
}
