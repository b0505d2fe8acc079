/*
 * Carries the publisher's name, address, email and partners text between components as a
 * Parcelable. writeToParcel writes the four strings in declaration order and the private
 * constructor reads them back in that same order, so the two must change together.
 */
package pl.zenteno.android.aboutUs.connector

import android.os.Parcel
import android.os.Parcelable

/** The publisher's details, as the consent module's keywords give them. */
class CompanyKeywords(
    val companyName: String,
    val companyAddress: String,
    val companyEmail: String,
    val partners: String,
) : Parcelable {

    /**
     * Each read ends in !!, so a parcel holding a null string throws here.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(companyName)
        dest.writeString(companyAddress)
        dest.writeString(companyEmail)
        dest.writeString(partners)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CompanyKeywords> {
            override fun createFromParcel(parcel: Parcel) = CompanyKeywords(parcel)
            override fun newArray(size: Int) = arrayOfNulls<CompanyKeywords>(size)
        }
    }
}
