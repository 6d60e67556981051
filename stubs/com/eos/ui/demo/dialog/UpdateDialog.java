// Stand-in for the dialog library's update dialog: only holds its listener (DialogLauncher shows an AlertDialog).
package com.eos.ui.demo.dialog;

public class UpdateDialog {
    public interface UpdateListener {
        void onUpdate();

        void onCancel();
    }
}
