/*
 * Holds one process-wide, mutable HTTP request timeout setting, 3000 by default.
 */
package pr.zentalix.me.authenticationmanager.Classes.Configuration;

public class Configuration {
    public static int httpRequestTimeout = 3000;
}
