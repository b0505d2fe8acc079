/*
 * Carries the host app's settings to the about-us fragment as a Parcelable, writing its seven
 * fields in declaration order and reading them back through the private constructor.
 */
package pl.zenteno.android.aboutUs.connector

import android.os.Parcel
import android.os.Parcelable

/**
 * What the host app tells the about-us fragment: its name and version, whether it has more than
 * Polish texts, whether the white logo is shown, and its own parts of the about and legal texts.
 */
class AboutUsOptions(
    val appName: String,
    val appVersionName: String,
    val appVersionCode: Int,
    val isMultilanguage: Boolean,
    val logoWhite: Boolean,
    val content_part3: String,
    val legal_issues_content_part2: String,
) : Parcelable {

    /**
     * Reads must follow the exact order and types of writeToParcel; a null string read back throws
     * at the !!.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString()!!,
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(appName)
        dest.writeString(appVersionName)
        dest.writeInt(appVersionCode)
        // Booleans are stored as ints, 1 for true and 0 for false, and read back as "not zero".
        dest.writeInt(if (isMultilanguage) 1 else 0)
        dest.writeInt(if (logoWhite) 1 else 0)
        dest.writeString(content_part3)
        dest.writeString(legal_issues_content_part2)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AboutUsOptions> {
            override fun createFromParcel(parcel: Parcel) = AboutUsOptions(parcel)
            override fun newArray(size: Int) = arrayOfNulls<AboutUsOptions>(size)
        }
    }
}
