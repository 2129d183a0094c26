/*
 * Shows the comments for one article: callers build the launch intent through the companion, which
 * stores the article id as an extra, and onCreate reads it back to attach the fragment.
 */
package com.ml.soompi.ui.comment.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ml.soompi.R
import com.ml.soompi.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_comment.*

class CommentActivity : BaseActivity() {

    companion object {

        private const val EXTRA_ARTICLE_ID = "extra_article_id"

        fun getIntent(context: Context, articleId: String): Intent {
            val intent = Intent(context, CommentActivity::class.java)
            intent.putExtra(EXTRA_ARTICLE_ID, articleId)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Throws if the activity starts without this extra, so launch it through getIntent.
        val articleId = intent.getStringExtra(EXTRA_ARTICLE_ID)!!
        // After recreation the fragment manager restores the existing fragment, so replacing again
        // would rebuild it needlessly.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().apply {
                replace(container.id, CommentFragment.getInstance(articleId))
            }.commit()
        }
    }
}
