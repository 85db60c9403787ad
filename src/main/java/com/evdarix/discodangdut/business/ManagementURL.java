/*
 * Decrypts stored values with AESCrypt and the password field. One value comes from
 * JsonUtils.getDataApiSoundCloud, and the other is the encrypted constant held here. A decryption
 * failure prints the stack trace and returns an empty string rather than throwing.
 */
package com.evdarix.discodangdut.business;

import android.content.Context;

import com.scottyab.aescrypt.AESCrypt;

import java.security.GeneralSecurityException;

public class ManagementURL {
    private final String password = "dangdutKoplo2018";
    private final String clientIdOther = "H+NK2qAqyD93W3Pg0XHovFZ8mBb6pNsBRn6GXABbzF8=";

    public ManagementURL(Context context) {
        // The JsonUtils instance is created and thrown away here, and AESDecStringText12 later
        // reads getDataApiSoundCloud statically.
        new JsonUtils(context);
    }

    private String AESDecStringText(String encrypted) {
        try {
            return AESCrypt.decrypt(password, encrypted);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String AESDecStringText12() {
        return AESDecStringText(JsonUtils.getDataApiSoundCloud());
    }

    public String AESDecStringText13() {
        return AESDecStringText(clientIdOther);
    }
}
