// Stand-in for the TagView library (not served): a group of tags, one row each; tapping a
// deletable tag's "x" hands it to the delete listener.
package com.cunoraz.tagview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags stack one per row here, where the library wraps them across lines, and a tap anywhere on a
 * deletable tag, not only on its delete mark, reaches the delete listener.
 */
public class TagView extends LinearLayout {
    private final List<Tag> tags = new ArrayList<>();
    private OnTagDeleteListener deleteListener;

    public interface OnTagDeleteListener {
        void onTagDeleted(TagView view, Tag tag, int position);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void addTag(Tag tag) {
        tags.add(tag);
        drawTags();
    }

    public void remove(int position) {
        tags.remove(position);
        drawTags();
    }

    public void setOnTagDeleteListener(OnTagDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    private void drawTags() {
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            final Tag tag = tags.get(i);
            final int position = i;
            TextView view = new TextView(getContext());
            view.setText(tag.isDeletable ? tag.text + "  \u00d7" : tag.text);
            view.setTextSize(tag.tagTextSize);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(tag.layoutColor == 0 ? Color.DKGRAY : tag.layoutColor);
            view.setPadding(16, 8, 16, 8);
            if (tag.isDeletable) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        if (deleteListener != null) deleteListener.onTagDeleted(TagView.this, tag, position);
                    }
                });
            }
            addView(view);
        }
    }
}
