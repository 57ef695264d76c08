/*
 * Carries an IntentSender, an Intent and two int flags through a Parcel in a fixed write order
 * that the reading side must match.
 */
package app.intent

import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable
import parcel.ParcelableCreator

class PendingIntentParcel(
    @JvmField val intentSender: IntentSender?,
    @JvmField val intent: Intent?,
    @JvmField val flags: Int,
    @JvmField val flagMask: Int
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(intentSender, flags)
        parcel.writeParcelable(intent, flags)
        // this.flags is the stored field, while the bare flags is the parcel write flag.
        parcel.writeInt(this.flags)
        parcel.writeInt(flagMask)
    }

    companion object {
        @JvmField
        val CREATOR = ParcelableCreator(
            25
        )
    }
}
