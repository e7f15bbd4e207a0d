/*
 * Empty ActionCallback implementation that ExitClickListener expects to find in a DialogHolder.
 */
package app.nonet.web;

import com.transsion.xuanniao.account.help.view.WebViewActivity;

public class WebViewActionCallback implements DialogHolder.ActionCallback {

    public WebViewActionCallback(WebViewActivity activity) {
    }
}
