/*
 * Inflates the toolbar layout into itself and finds the title, done and menu widgets. Clicks on
 * back and done go to one ToolbarListener, and clicks on menu go to a separate
 * ToolbarMenuListener. The listeners are read at click time, so they can be set after
 * construction, and a click with no listener set does nothing. Both setters return the view so the
 * calls can be chained.
 */
package com.BelreFen.VideoShow.VideoMakerFree.gallerynew.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BelreFen.VideoShow.VideoMakerFree.R;

/**
 * The screens' top bar: back, title, a done button and an optional menu button.
 */
public class ToolbarView extends RelativeLayout {
    private final TextView titleText;
    private final Button doneButton;
    private final Button menuButton;
    private ToolbarListener toolbarListener;
    private ToolbarMenuListener menuListener;

    public interface ToolbarListener {
        void onToolbarBack();

        /**
         * Empty by default, so a screen with no done action implements only onToolbarBack.
         */
        default void onToolbarDone() {
        }
    }

    public interface ToolbarMenuListener {
        void onToolbarMenuClick();
    }

    public ToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, the inflated views become children of this RelativeLayout, which
        // is why the findViewById calls below find them on this view.
        LayoutInflater.from(context).inflate(R.layout.view_toolbar, this, true);
        titleText = findViewById(R.id.toolbar_title);
        doneButton = findViewById(R.id.toolbar_done);
        menuButton = findViewById(R.id.toolbar_menu);
        // The back button is not kept in a field; only its click listener is set.
        findViewById(R.id.toolbar_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolbarListener != null) toolbarListener.onToolbarBack();
            }
        });
        doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolbarListener != null) toolbarListener.onToolbarDone();
            }
        });
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) menuListener.onToolbarMenuClick();
            }
        });
    }

    public ToolbarView setToolbarListener(ToolbarListener listener) {
        this.toolbarListener = listener;
        return this;
    }

    public ToolbarView setToolbarMenuListener(ToolbarMenuListener listener) {
        this.menuListener = listener;
        return this;
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setSaveButtonText(String text) {
        doneButton.setText(text);
    }

    /**
     * GONE rather than INVISIBLE, so the button also gives up its space in the layout.
     */
    public void hideDoneButton() {
        doneButton.setVisibility(GONE);
    }

    /**
     * This only makes the menu button visible; its starting visibility comes from the inflated
     * layout.
     */
    public void showMenu() {
        menuButton.setVisibility(VISIBLE);
    }
}
