/*
 * Maps gestures on the card image to card actions: left swipe shows the next card, right swipe the
 * previous one, a tap clicks play and a long press clicks open.
 */
package com.renvovo.main;

class ImageTouchListener extends FlashcardActivity.SwipeListener {
    private final FlashcardActivity activity;

    ImageTouchListener(FlashcardActivity activity) {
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

    @Override
    public void onTapAction() {
        activity.playButton.performClick();
    }

    @Override
    public void onLongPressAction() {
        activity.openButton.performClick();
    }

}
