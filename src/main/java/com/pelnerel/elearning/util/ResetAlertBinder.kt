package com.pelnerel.elearning.util

import android.app.Dialog
import android.view.View
import androidx.databinding.DataBindingUtil
import com.pelnerel.elearning.bindings.DialogDeleteBinding

/**
 * Fills the reset alert, leaving OK as the only visible button.
 */
object ResetAlertBinder : CustomDialogFragment.ViewCreatedListener {

    override fun onDialogViewCreated(dialog: Dialog, view: View?) {
        // Throws if the dialog provides no view or the view has no binding.
        val rootLayout = DataBindingUtil.bind<DialogDeleteBinding>(view!!)
        rootLayout!!.firstText.text = "Alert"
        rootLayout.secondText.text = "Lesson Progress is cleared for re-attempt the test."
        rootLayout.cancelText.visibility = View.GONE
        rootLayout.yesText.visibility = View.GONE
        rootLayout.okText.visibility = View.VISIBLE

        // OK only closes the dialog. Nothing else happens on tap.
        rootLayout.okText.setOnClickListener(DismissClickListener(dialog))
    }
}
