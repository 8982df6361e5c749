package ru.briberia.android.ui.other;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

/**
 * Shows a photo full screen on black, with the owner's name as the title. Extras: key_photo_url,
 * key_fullname; a missing url shows nothing. A tap closes it.
 */
public class PhotoViewerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView photoView = new ImageView(this);
        photoView.setBackgroundColor(Color.BLACK);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photoView.setOnClickListener(v -> finish());
        setContentView(photoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setTitle(getIntent().getStringExtra("key_fullname"));
        String url = getIntent().getStringExtra("key_photo_url");
        if (url != null && !url.isEmpty()) {
            Picasso.get().load(url).into(photoView);
        }
    }
}
