/*
 * Declares the operations an MRAID bridge offers: setting expand and custom-close options from
 * JSON strings, expanding, opening or closing, reporting load success or failure, and deciding
 * whether to override WebView URL loads.
 */
package tv.freewheel.renderers.html;

import android.webkit.WebView;

public interface IMRAIDBridge {
    public abstract void setExpandProperties(String jsonData);
    public abstract Parameters parameters();
    public abstract void expand(String url);
    public abstract void expand(String url, String jsonData);
    public abstract void useCustomClose(String jsonData);
    public abstract void open(String url);
    public abstract void close();
    public abstract void loadFail(int code, String reason);
    public abstract void loaded();
    public abstract boolean shouldOverrideUrlLoading(WebView view, String url);
}
