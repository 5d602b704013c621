/*
 * An immutable result, built once by its producer. AppWallTest shows that a failed getWall gives a
 * null view and an error text naming the cause.
 */
package com.obderen.sdk;

import android.view.View;

/**
 * AppWall Result wrapper object: the wall view, or the error and its reason.
 */
public class WallResult {
    private final View view;
    private final boolean error;
    private final String errorText;

    public WallResult(View view, boolean error, String errorText) {
        this.view = view;
        this.error = error;
        this.errorText = errorText;
    }

    public View getView() {
        return view;
    }

    public boolean hasError() {
        return error;
    }

    public String getErrorText() {
        return errorText;
    }
}
