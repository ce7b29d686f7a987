/*
 * Holds only the listener contract: a dismissal with a cancel flag, and a tapped button's index.
 */
package com.ralralor.zygj.view;

/**
 * A bottom sheet of buttons. The app only implements its listener (MineActivity); nothing creates
 * a sheet.
 */
public class ActionSheet {

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }
}
