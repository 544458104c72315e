// Stand-in for the Umeng social SDK's media type (com.umeng.socialize.media.UMediaObject): what
// UMSocialService.setShareMedia accepts.
package com.umeng.socialize.media;

public interface UMediaObject {
}
