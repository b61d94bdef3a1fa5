/*
 * Activity subclass that passes creation straight through to the shared container logic.
 */
package com.allemex.ui.container;

import android.os.Bundle;

public class MainContainer extends MainContainerCommon {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
