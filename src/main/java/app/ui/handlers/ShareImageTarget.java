package app.ui.handlers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.peldevia.makilite.activities.PhotoViewerTap;
import com.peldevia.makilite.R;

import es.dmoral.toasty.Toasty;
import kotlin.jvm.internal.Intrinsics;

public final class ShareImageTarget extends CustomTarget {
    public final PhotoViewerTap activity;

    public ShareImageTarget(PhotoViewerTap imageViewerActivity) {
        // Integer.MIN_VALUE is Glide's SIZE_ORIGINAL, so the bitmap arrives at full size.
        super(Integer.MIN_VALUE, Integer.MIN_VALUE);
        this.activity = imageViewerActivity;
    }

    /**
     * Nothing is held after sharing, so there is nothing to release here.
     */
    @Override
    public void onLoadCleared(Drawable drawable) {
    }

    @Override
    public void onResourceReady(Object obj, Transition transition) {
        Bitmap bitmap = (Bitmap) obj;
        Intrinsics.checkNotNullParameter(bitmap, "resource");
        // The share intent carries a content URI, not a bitmap. So the bitmap is first inserted
        // into MediaStore, titled with the URL's last path segment. A store that refuses it (no
        // room, no access) answers null, and nothing is shared.
        String insertImage = MediaStore.Images.Media.insertImage(this.activity.getContentResolver(), bitmap, Uri.parse(this.activity.imageUrl).getLastPathSegment(), null);
        if (insertImage == null) {
            Toasty.error(this.activity, this.activity.getString(R.string.share_image_failed), 1, false).show();
            return;
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("image/*");
        intent.putExtra("android.intent.extra.STREAM", Uri.parse(insertImage));
        PhotoViewerTap imageViewerActivity = this.activity;
        imageViewerActivity.startActivity(Intent.createChooser(intent, imageViewerActivity.getString(R.string.context_share_image)));
        Context context = this.activity;
        Intrinsics.checkNotNullParameter(context, "context");
        Toasty.info(context, context.getString(R.string.context_share_image_progress), 1, false).show();
    }
}
