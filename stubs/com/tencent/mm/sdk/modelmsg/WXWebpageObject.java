// Stand-in for the WeChat SDK's WXWebpageObject: the web link of a WeChat share.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;
}
