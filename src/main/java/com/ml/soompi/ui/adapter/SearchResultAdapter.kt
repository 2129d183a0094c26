/*
 * Lists search-result articles from a SearchResultData, handing each holder its own result plus
 * the query that produced them. The data lives in a replaceable field: submitList swaps in the
 * whole new object and redraws every row, so counting and binding always read the latest
 * submission.
 */
package com.ml.soompi.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalvovex.domain.bean.SearchResult
import com.ml.soompi.R
import com.ml.soompi.model.SearchResultData
import com.ml.soompi.ui.adapter.viewholder.SearchArticleViewHolder

class SearchResultAdapter(
    private var result: SearchResultData,
    private val itemClickListener: (SearchResult, Int) -> Unit
) : RecyclerView.Adapter<SearchArticleViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchArticleViewHolder {
        val context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.item_search_article, parent, false)
        return SearchArticleViewHolder(view, itemClickListener)
    }

    override fun onBindViewHolder(holder: SearchArticleViewHolder, position: Int) {
        // Every row gets the same shared query next to its own result.
        holder.bindData(result.searchResults[position], result.query)
    }

    override fun getItemCount(): Int = result.searchResults.size

    fun submitList(searchResultData: SearchResultData) {
        result = searchResultData
        notifyDataSetChanged()
    }
}
