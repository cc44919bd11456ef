/*
 * Launcher screen with four buttons; it handles every click itself and opens the matching screen.
 * Merge and trim both open SelectMyVideoActivity and are told apart by one boolean extra.
 */
package com.BelreFen.VideoShow.VideoMakerFree;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import base.BaseActivity;

/**
 * The launcher: make a slideshow, merge videos, trim a video or open the saved videos.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btnSlideshow).setOnClickListener(this);
        findViewById(R.id.btnMerge).setOnClickListener(this);
        findViewById(R.id.btnTrim).setOnClickListener(this);
        findViewById(R.id.btnMyVideos).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Switches on the clicked view's id; ids not listed do nothing.
        switch (view.getId()) {
            case R.id.btnSlideshow:
                startActivity(new Intent(this, PickImageActivity.class));
                break;
            case R.id.btnMerge:
            case R.id.btnTrim:
                Intent selectIntent = new Intent(this, SelectMyVideoActivity.class);
                // True only for the merge button, so trim sends false under the same key.
                selectIntent.putExtra(AppConstants.mergeActivityName, view.getId() == R.id.btnMerge);
                startActivity(selectIntent);
                break;
            case R.id.btnMyVideos:
                startActivity(new Intent(this, StudioVideoActivity.class));
                break;
        }
    }
}
