/*
 * Stand-in for the flipkart springy chat heads library (com.flipkart.chatheads), which no registry
 * serves: how the heads are laid out (MinimizedArrangement or MaximizedArrangement).
 */
package com.flipkart.chatheads.ui;

public abstract class ChatHeadArrangement {

    /** True when every head shows in a row with the selected head's content below. */
    public abstract boolean isMaximized();
}
