/*
 * Answer option of a quiz question that can be written to and read from an Android Parcel. The
 * secondary constructor reads the fields in the order writeToParcel writes them, and CREATOR hands
 * that constructor to the platform when unparcelling.
 */
package com.pelnerel.elearning.model

import android.os.Parcel
import android.os.Parcelable

class OptionEmbededData() : Parcelable {
    var quizID: String? = null
    var questionID: String? = null
    var optionName: String? = null
    var optionID: String? = null
    var explanation: String? = null
    var isCorrect: Boolean = false

    /**
     * Reading order must match writeToParcel field for field, or values land in the wrong
     * properties.
     */
    constructor(parcel: Parcel) : this() {
        quizID = parcel.readString()
        questionID = parcel.readString()
        optionName = parcel.readString()
        optionID = parcel.readString()
        explanation = parcel.readString()
        // The boolean travels as one byte: 1 for true, 0 for false.
        isCorrect = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(quizID)
        parcel.writeString(questionID)
        parcel.writeString(optionName)
        parcel.writeString(optionID)
        parcel.writeString(explanation)
        parcel.writeByte(if (isCorrect) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OptionEmbededData> {
        override fun createFromParcel(parcel: Parcel): OptionEmbededData {
            return OptionEmbededData(parcel)
        }

        override fun newArray(size: Int): Array<OptionEmbededData?> {
            return arrayOfNulls(size)
        }
    }
}
