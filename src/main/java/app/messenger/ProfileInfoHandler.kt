/*
 * Copies a profile, keeping the name and passing the picture and cover addresses through
 * Helpers.decodeImg; the input object is left unchanged.
 */
package app.messenger

import app.messenger.core.models.ProfileInfo
import com.peldevia.makilite.helpers.Helpers
import io.reactivex.rxjava3.functions.Function

/** Un-escapes the image addresses that the profile page gives in its styles. */
object ProfileInfoHandler : Function<ProfileInfo, ProfileInfo> {
    override fun apply(info: ProfileInfo): ProfileInfo =
        ProfileInfo(info.name, Helpers.decodeImg(info.pictureUrl), Helpers.decodeImg(info.coverUrl))
}
