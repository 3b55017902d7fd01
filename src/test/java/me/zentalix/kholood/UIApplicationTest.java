/*
 * Checks that the application object has its data and auth managers and the English strings at the
 * start, and that a saved language index is picked up on a new onCreate. Also checks that
 * configureInterfaceLanguage switches the strings and the right-to-left flag and saves the new
 * index.
 */
package me.zentalix.kholood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UIApplicationTest {

    @Test
    public void startsInTheSavedLanguageAndSwitchesToArabic() throws Exception {
        UIApplication app = (UIApplication) RuntimeEnvironment.getApplication();
        assertNotNull(UIApplication.dataManager);
        assertNotNull(UIApplication.authManager);
        assertEquals("Log in", UIApplication.AppVariables.get("login"));

        // Index 1 is saved in the SystemLanguage preferences before onCreate runs again, so that
        // onCreate reloads the French strings; French leaves the layout left-to-right.
        app.getSharedPreferences("SystemLanguage", Context.MODE_PRIVATE).edit().putInt("LanguageIndex", 1).commit();
        app.onCreate();
        assertEquals(1, UIApplication.languageIndex);
        assertEquals("Se connecter", UIApplication.AppVariables.get("login"));
        assertFalse(UIApplication.LAYOUTDIRECTIONRTL);

        // Switching to index 2 loads the Arabic strings, sets the right-to-left flag, and writes 2
        // back to the same preference.
        UIApplication.configureInterfaceLanguage(2, app, app.getAssets());
        assertEquals("تسجيل الدخول", UIApplication.AppVariables.get("login"));
        assertTrue(UIApplication.LAYOUTDIRECTIONRTL);
        assertEquals(2, app.getSharedPreferences("SystemLanguage", Context.MODE_PRIVATE).getInt("LanguageIndex", 0));
    }
}
