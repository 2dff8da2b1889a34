// Stand-in for material-dialogs 0.9 (com.afollestad.material-dialogs): names the dialog's action buttons.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEGATIVE
}
