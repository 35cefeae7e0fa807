// Stand-in for the Weibo SDK's WebpageObject: the web link of a Weibo share.
package com.sina.weibo.sdk.api;

public class WebpageObject {
    public String identify;
    public String title;
    public String actionUrl;
}
