/*
 * Fills the reset notice dialog. It binds the view, sets the alert title and message, leaves only
 * the OK button visible and makes that button dismiss the dialog. A null view, or a view without
 * data binding, throws.
 */
package com.pelnerel.elearning.util

import android.app.Dialog
import android.view.View
import androidx.databinding.DataBindingUtil
import com.pelnerel.elearning.bindings.DialogDeleteBinding

object ResetAlertBinder : CustomDialogFragment.ViewCreatedListener {

    override fun onDialogViewCreated(dialog: Dialog, view: View?) {
        val binding = DataBindingUtil.bind<DialogDeleteBinding>(view!!)
        binding!!.firstText.text = "Alert"
        binding.secondText.text = "Lesson Progress is cleared for re-attempt the test."
        binding.cancelText.visibility = View.GONE
        binding.yesText.visibility = View.GONE
        binding.okText.visibility = View.VISIBLE

        binding.okText.setOnClickListener(DismissClickListener(dialog))
    }
}
