/*
 * Maps horizontal swipes on the activity layout to card navigation: left shows the next card,
 * right the previous one.
 */
package com.renvovo.main;

class SwipeNavigator extends FlashcardActivity.SwipeListener {
    private final FlashcardActivity activity;

    SwipeNavigator(FlashcardActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void swipeLeft() {
        activity.showNextCard();
    }

    @Override
    public void swipeRight() {
        activity.showPreviousCard();
    }
}
