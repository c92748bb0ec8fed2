/*
 * Creates a Dialogs helper bound to this activity in onCreate and exposes it through the public
 * dialogs field for subclasses and helpers.
 */
package kr.co.galnozo.base;

import android.app.Activity;
import android.os.Bundle;

import kr.co.galnozo.common.dialog.Dialogs;

public class BaseActivity extends Activity {

    public Dialogs dialogs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialogs = new Dialogs(this);
    }

}
