/*
 * Stand-in for the flipkart springy chat heads library (com.flipkart.chatheads), which no registry
 * serves: every head shows in a row, the selected one's content below.
 */
package com.flipkart.chatheads.ui;

public class MaximizedArrangement extends ChatHeadArrangement {

    @Override
    public boolean isMaximized() {
        return true;
    }
}
