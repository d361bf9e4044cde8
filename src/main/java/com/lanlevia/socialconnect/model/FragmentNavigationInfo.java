/*
 * Carries a fragment together with the tab and title bar settings that go with it; every value is
 * set in the constructor and only read afterwards, as there are no setters.
 */
package com.lanlevia.socialconnect.model;

import android.support.v4.app.Fragment;

import com.lanlevia.socialconnect.enums.Tab;

public class FragmentNavigationInfo {
    private Fragment fragment;
    private Tab tab;
    private String titleText;
    /**
     * The visibility and icon resource values are stored exactly as passed, with no check that
     * they fall in any range.
     */
    private int leftIconVisibility;
    private int rightButtonVisibility;
    private int leftIconResourceId;

    /**
     * No argument is checked, so a null fragment, tab or title is kept as is.
     */
    public FragmentNavigationInfo(Fragment fragment, Tab tab, String titleText, int leftIconVisibility, int rightButtonVisibility, int leftIconResourceId) {
        this.fragment = fragment;
        this.tab = tab;
        this.titleText = titleText;
        this.leftIconVisibility = leftIconVisibility;
        this.rightButtonVisibility = rightButtonVisibility;
        this.leftIconResourceId = leftIconResourceId;
    }

    public String getTitleText() {
        return titleText;
    }

    public int getLeftIconVisibility() {
        return leftIconVisibility;
    }

    public int getRightButtonVisibility() {
        return rightButtonVisibility;
    }

    public Tab getTab() {
        return tab;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public int getLeftIconResourceId() {
        return leftIconResourceId;
    }
}
