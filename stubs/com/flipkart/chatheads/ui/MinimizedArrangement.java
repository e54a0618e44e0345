/*
 * Stand-in for the flipkart springy chat heads library (com.flipkart.chatheads), which no registry
 * serves: only the front head shows, with no content.
 */
package com.flipkart.chatheads.ui;

public class MinimizedArrangement extends ChatHeadArrangement {

    @Override
    public boolean isMaximized() {
        return false;
    }
}
