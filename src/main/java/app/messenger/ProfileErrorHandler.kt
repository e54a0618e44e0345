/*
 * Turns any load error into a profile with every field null, so the stream emits a value instead
 * of failing.
 */
package app.messenger

import app.messenger.core.models.ProfileInfo
import io.reactivex.rxjava3.functions.Function

/** A failed profile load leaves the header as it is: an empty profile. */
object ProfileErrorHandler : Function<Throwable, ProfileInfo> {
    override fun apply(error: Throwable): ProfileInfo = ProfileInfo(null, null, null)
}
