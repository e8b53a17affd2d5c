/*
 * Opens a fragment by storing it in the static pendingFragment and starting another instance of
 * this activity class.
 */
package base;

import android.app.Fragment;
import android.content.Intent;

public abstract class FragmentActivity extends BaseActivity {

    protected static Fragment pendingFragment;

    public void addFragment(Fragment fragment){
        pendingFragment = fragment;
        Intent intent = new Intent(this, getClass());
        startActivity(intent);
    }

}
