/*
 * Wraps the WebView cookie store in callback form, both for clearing it and for setting a list of
 * cookies on one URL, each operation ending in a single success flag.
 */
package com.evrivel.mobile.eossdk;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import java.util.List;

public class EOSCookies
{
    public static void RemoveAllCookies(ValueCallback<Boolean> Callback)
    {
        // When the store is already empty the callback runs at once, on the calling thread, with
        // true.
        if (CookieManager.getInstance().hasCookies())
        {
            CookieManager.getInstance().removeAllCookies(Callback);
        } else
        {
            Callback.onReceiveValue(true);
        }
    }

    /**
     * Recurses through callbacks, setting each cookie only after the previous one succeeds and
     * passing a subList view of the rest. For example, three cookies give three setCookie calls
     * and then true, while a failure on the second stops there with false. An empty list reports
     * true straight away.
     */
    public static void SetCookies(String URL, List<String> Cookies, ValueCallback<Boolean> Callback)
    {
        if (Cookies.isEmpty())
        {
            Callback.onReceiveValue(true);
        } else
        {
            String Cookie = Cookies.get(0);
            CookieManager.getInstance().setCookie(URL, Cookie, (Boolean bSuccess) -> {
                if (bSuccess)
                {
                    SetCookies(URL, Cookies.subList(1, Cookies.size()), Callback);
                } else
                {
                    Callback.onReceiveValue(false);
                }
            });
        }
    }
}
