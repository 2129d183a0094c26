/*
 * Shows a modal dialog with a text message and either a looping Lottie loading animation or a
 * drawable loaded through Glide. getInstance packs the message, optional drawable, a derived
 * loading flag and the cancellable flag into the fragment arguments. onCreateView reads only the
 * cancellable flag to configure the dialog, and onViewCreated reads the rest to show or hide the
 * animation and image views.
 */
package com.ml.soompi.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatDialogFragment

import com.airbnb.lottie.LottieAnimationView
import com.ml.soompi.R
import com.ml.soompi.glide.GlideApp

class ImageDialogFragment:AppCompatDialogFragment(){

    companion object{
        fun getInstance(message:String,@DrawableRes image:Int?=null,cancellable:Boolean=false):ImageDialogFragment{
            return ImageDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("args_message",message)
                    // The loading flag is derived from the image's absence: getInstance("Saving")
                    // stores loading=true and no image key, so the animation plays and the image
                    // is hidden; getInstance("Done", someDrawable) stores loading=false, so the
                    // animation is hidden and the image shows.
                    putBoolean("args_loading",image == null)
                    image?.let { putInt("args_image",it) }
                    putBoolean("args_cancellable",cancellable)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root=inflater.inflate(R.layout.dialog_loading,container)
        // Missing arguments fall back to a non-cancellable dialog.
        val cancellable=arguments?.getBoolean("args_cancellable")?:false

        // The same flag controls both back-press cancelling and cancelling by touching outside.
        dialog?.apply {
            setTitle("")
            setCancelable(cancellable)
            setCanceledOnTouchOutside(cancellable)
        }

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        //toggle animation
        if (arguments?.getBoolean("args_loading") == true){
            requireView().findViewById<LottieAnimationView>(R.id.lav).playAnimation()
        } else {
            requireView().findViewById<LottieAnimationView>(R.id.lav).visibility = View.GONE
        }
        //image
        arguments?.let {
                // A value of -1 means no image was stored; the else branch yields null, so the run
                // block below hides the image view, as it also does when arguments are null.
                val image=it.getInt("args_image",-1)
                if (image != -1){
                    requireView().findViewById<ImageView>(R.id.ivMessage).visibility = View.VISIBLE
                   GlideApp.with(this).load(image).into(requireView().findViewById<ImageView>(R.id.ivMessage))
                } else null
            } ?: run { requireView().findViewById<ImageView>(R.id.ivMessage).visibility = View.GONE }
        //message
        val message=arguments?.getString("args_message")
        val tvMessage=requireView().findViewById<TextView>(R.id.tvMessage)
        tvMessage.text = message
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
