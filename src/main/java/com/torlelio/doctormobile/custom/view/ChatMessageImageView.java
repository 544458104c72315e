/*
 * Shows one image chat message, choosing a left or right layout by whether the message is the
 * user's own. A tap posts an event to open the image gallery for the message id; a long press
 * posts the long-click event. updateView loads the picture and sets the progress and error
 * indicators from the message status. Incoming images are fetched asynchronously through
 * ChatImageManager and shown only once saved; own images are shown from a local path built from
 * the dateline and content.
 */
package com.torlelio.doctormobile.custom.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.dao.TalkDetail;
import com.torlelio.doctormobile.event.OpenChatImageGalleryEvent;
import com.torlelio.doctormobile.event.OpenChatMessageLongClickEvent;
import com.torlelio.doctormobile.manager.ImageLoaderManager;
import com.torlelio.doctormobile.operator.ChatImageManager;

import de.greenrobot.event.EventBus;

public class ChatMessageImageView extends ChatMessageView {

    private ImageView imgContent;

    private ImageLoaderManager imageLoaderManager;

    private ChatImageManager chatImageManager;

    public ChatMessageImageView(Context context, TalkDetail message) {
        super(context, message);

        // Own value 0 selects the left-side layout; any other value selects the right side.
        if (message.getOwn() == 0) {
            LayoutInflater.from(context).inflate(R.layout.cell_left_chat_image, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.cell_right_chat_image, this);
        }

        // Must follow inflation, because initBaseViews looks up the avatar, progress bar and error
        // tip in the inflated layout.
        initBaseViews();

        imgContent = (ImageView) findViewById(R.id.imgContent);
        imgContent.setClickable(true);
        imgContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the chatMessage field at tap time, so after updateData the new message's
                // id is posted.
                EventBus.getDefault().post(new OpenChatImageGalleryEvent(chatMessage.getId()));
            }
        });

        imgContent.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                EventBus.getDefault().post(new OpenChatMessageLongClickEvent(chatMessage));
                // Returning true consumes the long press so the ordinary click is not fired as
                // well.
                return true;
            }
        });

        imageLoaderManager = new ImageLoaderManager();

        chatImageManager = new ChatImageManager(getContext());

        // Called last because it needs both managers created just above.
        updateView();
    }

    @Override
    public void updateView() {
        if(chatMessage.getOwn() == 0) {
            chatImageManager.loadImageResource(chatMessage, new ChatImageManager.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(boolean isSuccess, long talkId, String savePath) {
                    if (isSuccess) {
                        // On a failed load nothing is displayed and the previous image stays.
                        imageLoaderManager.displayChatImage(getContext(),imgContent, "file:///" + savePath);
                    }
                }
            });
        } else {
            String localPath = "file:///" + ChatImageManager.getMediaLocalPath(getContext(), chatMessage.getDateline(), chatMessage.getContent());
            imageLoaderManager.displayChatImage(getContext(), imgContent, localPath);
        }

        // Status 0 or 1 shows the success state; status 3 shows the error state at once.
        if(chatMessage.getStatus() == 1 || chatMessage.getStatus() == 0) {
            onActionSuccessView();
        }

        long currentTimestamp = System.currentTimeMillis();
        // Status 2 becomes an error only when the dateline is over 10000 ms old; a status 2
        // message from 4 s ago matches neither branch and keeps its current indicators.
        if(chatMessage.getStatus() == 3 ||
           (chatMessage.getStatus() == 2 && currentTimestamp - chatMessage.getDateline().getTime() > 10000)) {
            onActionErrorView();
        }
    }
}
