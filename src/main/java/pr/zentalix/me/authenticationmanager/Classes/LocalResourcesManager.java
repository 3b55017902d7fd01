/*
 * Holds one SharedPreferences reference, with no initializer or accessors here.
 */
package pr.zentalix.me.authenticationmanager.Classes;

import android.content.SharedPreferences;

public class LocalResourcesManager {

    SharedPreferences sharedPreferences;
}
