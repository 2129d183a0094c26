/*
 * Opens a screen showing one comment thread. getIntent packs the article id, the comment id and a
 * keyboard flag into extras. onCreate reads them back and hands them to a CommentThreadFragment
 * placed in the layout's container, with the toolbar set as the action bar and its up button
 * shown.
 */
package com.ml.soompi.ui.comment.thread

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.ml.soompi.R
import com.ml.soompi.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_comment.*

class CommentThreadActivity : BaseActivity() {

    companion object {
        private const val ACTIVITY_EXTRA_ARTICLE_ID = "extra_article_id"
        private const val ACTIVITY_EXTRA_COMMENT_ID = "extra_comment_id"
        private const val ACTIVITY_EXTRA_SHOW_KEYBOARD = "extra_show_keyboard"

        fun getIntent(context: Context, articleId: String, commentId: String, showKeyboard: Boolean): Intent {
            return Intent(context, CommentThreadActivity::class.java).apply {
                this.putExtra(ACTIVITY_EXTRA_ARTICLE_ID, articleId)
                this.putExtra(ACTIVITY_EXTRA_COMMENT_ID, commentId)
                this.putExtra(ACTIVITY_EXTRA_SHOW_KEYBOARD, showKeyboard)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The !! makes the activity throw at creation if an intent without these extras starts it,
        // so build intents with getIntent.
        val articleId = intent.getStringExtra(ACTIVITY_EXTRA_ARTICLE_ID)!!
        val commentId = intent.getStringExtra(ACTIVITY_EXTRA_COMMENT_ID)!!
        val showKeyboard = intent.getBooleanExtra(ACTIVITY_EXTRA_SHOW_KEYBOARD, false)

        // After recreation the fragment manager restores the existing fragment itself, so
        // replacing again would discard its state; note the fragment takes commentId before
        // articleId.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().apply {
                replace(container.id, CommentThreadFragment.getInstance(commentId, articleId, showKeyboard))
                commit()
            }
        }
    }
}
