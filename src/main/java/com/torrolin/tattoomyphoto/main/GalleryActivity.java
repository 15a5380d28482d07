/*
 * Shows the images in the save folder, newest first, in a three-column grid. The list reloads on
 * every resume, so it picks up pictures saved or deleted while another activity was in front. The
 * activity refills one list in place and then notifies the adapter. A delete goes through
 * MediaStoreUtils, which reports back through onDeleted or onMessage, and results with request
 * code 1234 are handed back to it.
 */
package com.torrolin.tattoomyphoto.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrolin.tattoomyphoto.R;

import java.util.ArrayList;
import java.util.List;

import app.callback.TextCallback;
import app.gallery.PhotoThumbnailAdapter;
import app.media2.MediaStoreUtils;

/**
 * "My creations": a grid of the pictures saved in the app's folder. A tap opens ShareActivity with
 * the picture's Uri, a long press deletes the picture.
 */
public class GalleryActivity extends Activity implements PhotoThumbnailAdapter.OnThumbnailClickListener, TextCallback {

    /**
     * Cleared and refilled in place, never replaced; the adapter is notified after each refill.
     */
    private final List<Uri> uris = new ArrayList<>();
    private PhotoThumbnailAdapter adapter;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gallery);

        emptyText = findViewById(R.id.gallery_empty);
        RecyclerView grid = findViewById(R.id.gallery_grid);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new PhotoThumbnailAdapter(this, uris);
        adapter.setListener(this);
        grid.setAdapter(adapter);

        findViewById(R.id.gallery_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on each return, for example after ShareActivity closes.
        loadImages();
    }

    private void loadImages() {
        uris.clear();
        // If the query fails, the list stays empty and the empty text shows instead of the
        // activity crashing.
        try {
            uris.addAll(MediaStoreUtils.queryImageUris(this, TattooActivity.SAVE_FOLDER, null, MediaStoreUtils.SortOrder.DATE_DESC));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when the list is empty, so any thumbnails left from the last load are removed.
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(uris.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onThumbnailClicked(int position, Uri uri) {
        Intent intent = new Intent(this, ShareActivity.class);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void onThumbnailLongClicked(int position, Uri uri) {
        // The activity is passed both as the context and as the callback that gets onDeleted or
        // onMessage.
        MediaStoreUtils.deleteSingleMedia(this, uri, this);
    }

    /** The delete went through. */
    @Override
    public void onDeleted() {
        Toast.makeText(this, R.string.deleted, Toast.LENGTH_SHORT).show();
        // Reloads so the deleted picture's thumbnail disappears from the grid.
        loadImages();
    }

    /** The delete failed or was refused. */
    @Override
    public void onMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1234 is forwarded; other results are ignored.
        if (requestCode == 1234) {
            MediaStoreUtils.handleDeleteResult(requestCode, resultCode, data);
        }
    }
}
