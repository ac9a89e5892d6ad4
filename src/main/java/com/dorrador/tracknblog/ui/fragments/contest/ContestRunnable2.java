/*
 * Packages one int with a target so that a status update or a message can be run later as a
 * Runnable. The ContestFragment constructor takes its mode from the caller: 0 applies tracker
 * status, 1 GPS status and 2 internet status. The MainActivity constructor fixes mode 3, which
 * closes the progress dialog and shows value as a short toast.
 */
package com.dorrador.tracknblog.ui.fragments.contest;

import android.widget.Toast;

import com.dorrador.tracknblog.ui.activities.MainActivity;

public final class ContestRunnable2 implements Runnable {
    // Selects which target method handles the posted value
    public final int mode;
    public final Object target;
    public final int value;


    /**
     * Callers must pass mode 0, 1 or 2 here; any other number reaches the default branch, which
     * casts target to MainActivity.
     */
    public ContestRunnable2(ContestFragment contestFragment, int i, int mode) {
        this.mode = mode;
        this.target = contestFragment;
        this.value = i;
    }

    public ContestRunnable2(MainActivity mainActivity, int i) {
        this.mode = 3;
        this.target = mainActivity;
        this.value = i;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ((ContestFragment) this.target).doApplyTrackerStatus(this.value);
                return;
            case 1:
                ((ContestFragment) this.target).doApplyGpsStatus(this.value);
                return;
            case 2:
                ((ContestFragment) this.target).doApplyInternetStatus(this.value);
                return;
            default:
                ((MainActivity) this.target).closeProgressDialog();
                // The int overload of makeText reads value as a string resource id, so value must
                // name a string resource in this mode.
                Toast.makeText((MainActivity) this.target, this.value, Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
