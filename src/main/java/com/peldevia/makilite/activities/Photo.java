/*
 * Shows a toolbar titled from the "title" extra and uses Glide to load the "link" extra as an
 * animated GIF into the image view. The progress view is hidden once the GIF is ready.
 */
package com.peldevia.makilite.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.peldevia.makilite.R;

/** GIF viewer: plays the animation of the "link" extra under the "title" extra. */
public class Photo extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_new);
        Toolbar toolbar = findViewById(R.id.toolbar_ph);
        toolbar.setTitle(getIntent().getStringExtra("title"));
        setSupportActionBar(toolbar);
        // The up arrow is shown only when the action bar exists; a tap on it finishes the
        // activity.
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ImageView gif = findViewById(R.id.container);
        Glide.with(this).asGif().load(getIntent().getStringExtra("link")).into(new ImageViewTarget<GifDrawable>(gif) {
            @Override
            protected void setResource(GifDrawable resource) {
                // Glide hands the decoded GIF here to be shown.
                view.setImageDrawable(resource);
            }

            @Override
            public void onResourceReady(@NonNull GifDrawable resource, Transition<? super GifDrawable> transition) {
                // The superclass call shows the GIF through setResource and starts its animation.
                // The progress view is hidden only after that, so it stays visible while loading.
                super.onResourceReady(resource, transition);
                findViewById(android.R.id.progress).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
