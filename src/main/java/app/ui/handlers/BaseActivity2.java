/*
 * Displays one image from an address passed in the intent and offers actions on it. onCreate reads
 * the url extra into the shared field, sets the title and loads the image with Glide, hiding the
 * progress view once the image is ready. The options menu and a tap on the image both build the
 * action sheet. Share and copy use the address directly. Save first checks the storage permission,
 * and when it has to ask, it carries on in onRequestPermissionsResult under request code 1. save
 * queues a system download into the public Pictures folder.
 */
package app.ui.handlers;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.peldevia.makilite.R;

import es.dmoral.toasty.Toasty;

import java.io.File;

/**
 * Base of the photo viewer: shows the image of the "url" extra under the "title" extra, and offers
 * share, save and copy link in the bottom sheet (the menu button or a tap on the image opens it).
 */
public abstract class BaseActivity2 extends AppCompatActivity {
    public SharedPreferences preferences;
    public String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.activity_photo_new);
        // Share, copy link and save all read this field.
        url = getIntent().getStringExtra("url");
        Toolbar toolbar = (Toolbar) findCachedViewById(R.id.toolbar_ph);
        toolbar.setTitle(getIntent().getStringExtra("title"));
        setSupportActionBar(toolbar);
        // The up arrow appears only when there is an action bar, and onOptionsItemSelected turns
        // its press into back.
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ImageView image = (ImageView) findCachedViewById(R.id.container);
        image.setOnClickListener(v -> showActions());
        // The progress view is hidden only when the image has loaded.
        Glide.with(this).load(url).into(new DrawableImageViewTarget(image) {
            @Override
            public void onResourceReady(@NonNull Drawable resource, Transition<? super Drawable> transition) {
                super.onResourceReady(resource, transition);
                findCachedViewById(android.R.id.progress).setVisibility(View.GONE);
            }
        });
    }

    /**
     * A plain findViewById with no caching, so each call looks the view up again.
     */
    public View findCachedViewById(int id) {
        return findViewById(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.photo_menu) {
            showActions();
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showActions() {
        BottomSheetLayout sheet = (BottomSheetLayout) findCachedViewById(R.id.bottomsheet);
        // A new sheet view is built on every call. Its items come from list_photo, and every
        // choice closes the sheet first.
        MenuSheetView menuSheetView = new MenuSheetView(this, MenuSheetView.MenuType.LIST, getString(R.string.settings_more), item -> {
            sheet.dismissSheet();
            if (item.getItemId() == R.id.photo_share) {
                // Shares the address as text, not the image itself.
                Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(share, getString(R.string.context_share_image)));
            } else if (item.getItemId() == R.id.photo_save) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    save();
                } else {
                    // Request code 1 ties this request to the check in onRequestPermissionsResult,
                    // so the two must change together.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            } else if (item.getItemId() == R.id.photo_link) {
                ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", url));
                Toasty.success(this, getString(R.string.content_copy_link_done), Toast.LENGTH_LONG, true).show();
            }
            return true;
        });
        menuSheetView.inflateMenu(R.menu.list_photo);
        sheet.showWithSheetView(menuSheetView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are ignored. An empty result, as when the request is interrupted,
        // counts as denied.
        if (requestCode != 1) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            save();
        } else {
            Toasty.warning(this, getString(R.string.permission_denied), Toast.LENGTH_LONG, true).show();
        }
    }

    /** Queues the image into Pictures, named after the URL's last path segment. */
    private void save() {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Takes the last path segment with the query dropped; for example, a path /p/abc.jpg?x=1
        // gives abc.jpg.
        String name = Uri.parse(url).getLastPathSegment();
        // Returns without a message when the folder can't be made or the address has no path
        // segment.
        if ((!folder.exists() && !folder.mkdirs()) || name == null) return;
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationUri(Uri.fromFile(new File(folder, name)));
        // The system shows a notification while the file downloads and after it finishes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
        // The toast appears as soon as the download is queued.
        Toasty.success(this, getString(R.string.download_complete), Toast.LENGTH_LONG, true).show();
    }
}
