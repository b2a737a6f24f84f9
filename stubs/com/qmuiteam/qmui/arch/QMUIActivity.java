// Stand-in for QMUIActivity from QMUI's arch module (com.qmuiteam:arch), which is not served: an
// AppCompatActivity whose back press goes through doOnBackPressed(), the hook screens override.
package com.qmuiteam.qmui.arch;

import androidx.appcompat.app.AppCompatActivity;

public class QMUIActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        doOnBackPressed();
    }

    protected void doOnBackPressed() {
        super.onBackPressed();
    }
}
