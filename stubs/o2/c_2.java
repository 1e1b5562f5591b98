// Stand-in for the Google Play services availability helper and its shared instance.
package o2;

import android.app.Activity;
import android.content.DialogInterface;

public class c_2 {
    public static final c_2 d = new c_2();

    /**
     * Shows the error dialog for a status code. Play services count as present here (status 0),
     * so there is no error to show and nothing is shown.
     */
    public void e(Activity activity, int statusCode, int requestCode,
            DialogInterface.OnCancelListener cancelListener) {
    }
}
