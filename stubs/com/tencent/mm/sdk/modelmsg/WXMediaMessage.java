/* Stand-in for the WeChat SDK (com.tencent.mm.sdk): called members only. */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    /** What is shared: a WXTextObject, WXImageObject or WXWebpageObject. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
