/*
 * Wraps one ItemType under the field name shareType for a request.
 */
package com.dalvovex.data.network.requestBody

import com.dalvovex.domain.bean.ItemType

data class ShareType(val shareType: ItemType)
