/*
 * Receives profiles from the stream and writes them into the header views found under view. Each
 * field is applied only when present, so the all-null profile from ProfileErrorHandler leaves
 * whatever is already shown; errors and completion change nothing.
 */
package app.messenger

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.messenger.core.models.ProfileInfo
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.peldevia.makilite.R
import io.reactivex.rxjava3.observers.DisposableObserver

/** Shows the loaded profile, name and picture, in the more page's header. */
class ProfileObserver(val view: View) : DisposableObserver<ProfileInfo>() {

    override fun onNext(info: ProfileInfo) {
        if (!info.name.isNullOrEmpty()) {
            view.findViewById<TextView>(R.id.profile_name).text = info.name
        }
        if (info.pictureUrl != null) {
            val picture = view.findViewById<ImageView>(R.id.profile_picture)
            // Glide ties the request to the image view and crops the picture to a circle; coverUrl
            // is not shown here.
            Glide.with(picture).load(info.pictureUrl).apply(RequestOptions.circleCropTransform()).into(picture)
        }
    }

    override fun onError(e: Throwable) {}

    override fun onComplete() {}
}
