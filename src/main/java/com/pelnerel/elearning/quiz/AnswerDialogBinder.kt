/*
 * Fills the answer dialog's labels from the OptionEmbededData given at construction, once the
 * dialog fragment hands over its created view.
 */
package com.pelnerel.elearning.quiz

import android.app.Dialog
import android.view.View
import androidx.databinding.DataBindingUtil
import com.pelnerel.elearning.bindings.AnswerDialogBinding
import com.pelnerel.elearning.model.OptionEmbededData
import com.pelnerel.elearning.util.CustomDialogFragment

class AnswerDialogBinder(private val data: OptionEmbededData?) : CustomDialogFragment.ViewCreatedListener {
    override fun onDialogViewCreated(dialog: Dialog, view: View) {
        val binding = DataBindingUtil.bind<AnswerDialogBinding>(view)!!
        // A null data or optionName leaves "Answer : " with nothing after it, while a missing
        // explanation shows "N/A".
        binding.tvAnswer.text = "Answer : " + (data?.optionName ?: "")
        binding.tvExplanation.text = "Explanation : " + (data?.explanation ?: "N/A")
    }
}
