/*
 * The presenter drives the screen: typed text flows into the two subjects, and clicks and back
 * presses become presenter calls. The presenter answers through the view methods below, such as
 * showUserProfile, updatingProfile, profileUpdateFailed and confirmUnsavedChanges. A picked image
 * reaches it as a cache file through imageSelected, keyed by request code, and the presenter
 * writes and reads its own state in the saved bundle.
 */
package com.ml.soompi.ui.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.dalvovex.domain.bean.UserProfile
import com.ml.soompi.R
import com.ml.soompi.glide.GlideApp
import com.ml.soompi.glide.ImageType
import com.ml.soompi.model.PresenterViewData
import com.ml.soompi.ui.base.BaseActivity
import io.reactivex.subjects.BehaviorSubject
import kotlinx.android.synthetic.main.activity_edit_profile.*
import org.koin.android.ext.android.inject
import java.io.File

/**
 * Edits the user's name, description, cover and profile images; the presenter decides what is
 * saved and when the screen may close.
 */
class EditProfileActivity : BaseActivity(), EditProfileContract.View {

    /**
     * Koin resolves it lazily; its first use is the takeView call in onCreate.
     */
    private val presenter by inject<EditProfileContract.Presenter>()

    /**
     * A BehaviorSubject holds the latest text, so the presenter gets the current value as soon as
     * it subscribes, even after typing has started.
     */
    override val usernameSubject: BehaviorSubject<String> = BehaviorSubject.create()
    override val descriptionSubject: BehaviorSubject<String> = BehaviorSubject.create()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)

        // The watchers go on before takeView, so text the presenter sets later through
        // showUserProfile or usernameSizeExceeded also passes through the subjects.
        etUsername.addTextChangedListener(TextChanged(usernameSubject))
        etDescription.addTextChangedListener(TextChanged(descriptionSubject))

        tvSave.setOnClickListener { presenter.save() }
        // The image and its small upload icon share one listener, so either starts the same
        // change.
        val changeCover = View.OnClickListener { presenter.changeCoverImage() }
        ivCover.setOnClickListener(changeCover)
        ivUploadCoverPhoto.setOnClickListener(changeCover)
        val changeProfile = View.OnClickListener { presenter.changeProfileImage() }
        ivProfile.setOnClickListener(changeProfile)
        ivUploadProfilePhoto.setOnClickListener(changeProfile)

        presenter.takeView(PresenterViewData(this, this))
        // Read after takeView so restored images reach the view.
        savedInstanceState?.let { presenter.readPersistedData(it) }
    }

    /**
     * The presenter's data goes into the same bundle after the views' own state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        presenter.persistData(outState)
    }

    /**
     * super is not called: the presenter chooses between exit() and confirmUnsavedChanges().
     */
    override fun onBackPressed() {
        presenter.backPressed()
    }

    override fun showUserProfile(userProfile: UserProfile) {
        etUsername.setText(userProfile.displayName)
        etDescription.setText(userProfile.description)
        // Requests follow this activity's lifecycle; the gradient shows while loading and stays on
        // failure.
        GlideApp.with(this)
            .load(ImageType.Full(userProfile.images.cover.url))
            .placeholder(R.drawable.gradient_purple_brown)
            .error(R.drawable.gradient_purple_brown)
            .into(ivCover)
        GlideApp.with(this)
            .load(ImageType.Profile(userProfile.images.profile.url))
            .placeholder(R.drawable.profile_placeholder)
            .error(R.drawable.profile_placeholder)
            .into(ivProfile)
    }

    /**
     * Opens the system picker; the result comes back in onActivityResult under the same code.
     */
    override fun requestImage(requestCode: Int, aspectX: Int, aspectY: Int, maxHeight: Int, maxWidth: Int) {
        // Any app offering image content may answer; requestCode tells onActivityResult which
        // image was picked.
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        startActivityForResult(intent, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled pick or a result without a uri changes nothing.
        if (resultCode == Activity.RESULT_OK && uri != null) {
            // The picked content is copied into the cache dir, since the presenter works with files.
            val file = File.createTempFile("picked", ".jpg", cacheDir)
            contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
            presenter.imageSelected(requestCode, file)
        }
    }

    override fun updateUsernameSizeLimit(counterText: String) {
        tvUsernameLength.text = counterText
    }

    /**
     * Moves the cursor to the end, as setText leaves it at the start; the new text also reaches
     * the subject through the watcher.
     */
    override fun usernameSizeExceeded(trimmedUsername: String) {
        etUsername.setText(trimmedUsername)
        etUsername.setSelection(trimmedUsername.length)
    }

    /**
     * Undoes what updatingProfile set and shows the message on the field.
     */
    override fun invalidUsername(msg: String) {
        pbSaving.visibility = View.GONE
        tvSave.isEnabled = true
        etUsername.error = msg
    }

    /**
     * Save is disabled while an update runs, so a second tap starts no second request.
     */
    override fun updatingProfile() {
        pbSaving.visibility = View.VISIBLE
        tvSave.isEnabled = false
    }

    override fun profileUpdateFailed() {
        pbSaving.visibility = View.GONE
        tvSave.isEnabled = true
        Toast.makeText(this, R.string.profile_update_failed, Toast.LENGTH_SHORT).show()
    }

    override fun profileUpdated() {
        finish()
    }

    override fun exit() {
        finish()
    }

    /**
     * Discard closes without saving; Cancel only dismisses the dialog.
     */
    override fun confirmUnsavedChanges() {
        AlertDialog.Builder(this)
            .setMessage(R.string.unsaved_changes)
            .setPositiveButton(R.string.discard) { _, _ -> finish() }
            .setNegativeButton(R.string.dialog_cancel, null)
            .show()
    }

    override fun showUserSelectedProfileImage(file: File) {
        GlideApp.with(this).load(file).into(ivProfile)
    }

    override fun showUserSelectedCoverImage(file: File) {
        GlideApp.with(this).load(file).into(ivCover)
    }

    /**
     * Sends every text change of one field to its subject.
     */
    private class TextChanged(private val subject: BehaviorSubject<String>) : TextWatcher {
        /**
         * Sends the whole field text after each change, not just the changed part.
         */
        override fun afterTextChanged(s: Editable) {
            subject.onNext(s.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    companion object {
        fun getIntent(context: Context): Intent = Intent(context, EditProfileActivity::class.java)
    }
}
