package com.github.lorsavan.dialog;

/**
 * How a dialog of DialogUtils behaves: cancelable or not, finishing its activity on cancel or not.
 */
public enum DialogFeature {
    /**
     * Two separate choices: cancelability (first pair) and finishing the activity (second pair).
     */
    can_Cancelable, not_Cancelable, finish_Activity, not_finish_Activity
}
