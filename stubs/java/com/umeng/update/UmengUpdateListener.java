// Stand-in for the Umeng auto-update SDK's listener (com.umeng.update.UmengUpdateListener).
// Status codes as the SDK gives them: 0 has update, 1 no update, 2 no wifi, 3 time out.
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
