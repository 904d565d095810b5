/*
 * Animates the pager one page forward, for example from page 2 to page 3.
 */
package com.normebex.qomoti.ui

import com.google.accompanist.pager.PagerState

internal suspend fun scrollToNextPage(pagerState: PagerState) {
    pagerState.animateScrollToPage(pagerState.currentPage + 1)
}
