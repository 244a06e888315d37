/*
 * Closes the given dialog on click, printing any exception from dismiss instead of propagating it.
 */
package com.pelnerel.elearning.util

import android.app.Dialog
import android.view.View

class DismissClickListener(private val dialog: Dialog) : View.OnClickListener{
    override fun onClick(v: View?) {
        try {
            dialog.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
