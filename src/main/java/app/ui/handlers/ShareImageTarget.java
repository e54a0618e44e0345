package app.ui.handlers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.peldevia.makilite.activities.PhotoViewerTap;
import com.peldevia.makilite.R;

import es.dmoral.toasty.Toasty;
import kotlin.jvm.internal.Intrinsics;

public final class ShareImageTarget extends CustomTarget {
    public final PhotoViewerTap activity;

    public ShareImageTarget(PhotoViewerTap imageViewerActivity) {
        // SIZE_ORIGINAL: the bitmap arrives at full size.
        super(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        this.activity = imageViewerActivity;
    }

    /**
     * Nothing is held after sharing, so there is nothing to release here.
     */
    @Override
    public void onLoadCleared(Drawable drawable) {
    }

    @Override
    public void onResourceReady(Object resource, Transition transition) {
        Bitmap bitmap = (Bitmap) resource;
        Intrinsics.checkNotNullParameter(bitmap, "resource");
        // The share intent carries a content URI, not a bitmap. So the bitmap is first inserted
        // into MediaStore, titled with the URL's last path segment. A store that refuses it (no
        // room, no access) answers null, and nothing is shared.
        String imageUri = MediaStore.Images.Media.insertImage(this.activity.getContentResolver(), bitmap, Uri.parse(this.activity.imageUrl).getLastPathSegment(), null);
        if (imageUri == null) {
            Toasty.error(this.activity, this.activity.getString(R.string.share_image_failed), Toast.LENGTH_LONG, false).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
        this.activity.startActivity(Intent.createChooser(intent, this.activity.getString(R.string.context_share_image)));
        Context context = this.activity;
        Intrinsics.checkNotNullParameter(context, "context");
        Toasty.info(context, context.getString(R.string.context_share_image_progress), Toast.LENGTH_LONG, false).show();
    }
}
