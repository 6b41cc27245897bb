/*
 * Shows an HTML fragment from a dashboard record in a WebView, coloured by the record's settings.
 * generateHtmlTile parses the record into the shared DashboardData to get the background and text
 * colours, takes the "html" field, wraps it in a page with a viewport and a body style, and loads
 * it. Link taps are routed into ViewController instead of being loaded by the web view.
 */
package net.caldetra.mea.view.customViews.dashboardTiles;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.DashboardData;
import net.caldetra.mea.model.greenDao.DashboardItems;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for the dashboard tile that shows a piece of HTML from the CMS in the tile's colours. The
 * subclass inflates dashboard_html_tile (htmlTileWebView). A tapped link goes through the app's
 * navigation: its own scheme as a deep link, any other address in the web view screen.
 */
public abstract class HtmlTile extends RelativeLayout {

    /**
     * Shared singleton: setData must come before its getters.
     */
    private DashboardData mDashboardData = DashboardData.getInstance();

    public HtmlTile(Context context) {
        super(context);
        inflateLayout();
    }

    public HtmlTile(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public HtmlTile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    public abstract void inflateLayout();

    public HtmlTile generateHtmlTile(DashboardItems data) {
        try {
            JSONObject jsonData = new JSONObject(data.getData());
            mDashboardData.setData(jsonData);

            int backgroundColor = mDashboardData.getBackgroundColor();
            int textColor = mDashboardData.getTextColor();
            // A missing field gives an empty body.
            String html = jsonData.optString("html", "");

            setBackgroundColor(backgroundColor);

            WebView webView = findViewById(R.id.htmlTileWebView);
            webView.setBackgroundColor(backgroundColor);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true keeps the web view from loading the link itself. Urls
                    // starting with the app's custom_schema go to deep link navigation; all others
                    // open as a fragment.
                    if (url.startsWith(getResources().getString(R.string.custom_schema))) {
                        ViewController.getInstance().deepLinkNavigation(url);
                    } else {
                        ViewController.getInstance().changeFragment(url, false, false, true);
                    }
                    return true;
                }
            });

            // The viewport meta makes the page lay out at device width; the body style applies the
            // tile colours to the text and background.
            String page = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head>"
                    + "<body style=\"margin:8px;color:" + toCssColor(textColor) + ";background-color:" + toCssColor(backgroundColor) + ";\">"
                    + html + "</body></html>";
            webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return this;
    }

    private static String toCssColor(int color) {
        // Alpha is dropped: 0xFF336699 becomes "#336699".
        return String.format("#%06X", 0xFFFFFF & color);
    }
}
