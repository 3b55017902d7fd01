package me.zentalix.kholood.Tools;

import java.io.IOException;

/**
 * The app's multipart uploads (obituaries, memorials) use the authentication manager's
 * MultipartUtility.
 */
public class MultipartUtility extends pr.zentalix.me.authenticationmanager.Classes.Utilities.MultipartUtility {

    public MultipartUtility(String requestURL, String charset) throws IOException {
        super(requestURL, charset);
    }
}
