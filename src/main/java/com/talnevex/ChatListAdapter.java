/*
 * Binds each Chat from a Firebase query to a list row. Whether the author equals mUsername decides
 * the side, the bubble and the text color. The chat's type decides which of the text, the image or
 * video thumbnail, or the document area is shown. Group and chatroom messages from others also
 * show the author's first name. Tapping media or a document opens a local copy if it exists.
 * Otherwise it starts a FileDownloader download with a one-shot listener that opens the file when
 * that exact URL finishes. A long press copies the message text.
 */
package com.talnevex;

import android.app.Activity;
import android.graphics.Color;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.firebase.client.Query;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.simple.OnSimpleFileDownloadStatusListener;

public class ChatListAdapter extends FirebaseListAdapter<Chat> {

    /**
     * Compared with each chat's author to tell the user's own messages from everyone else's.
     */
    private String mUsername;
    Activity activity;
    /**
     * The query, Chat.class and the layout go to FirebaseListAdapter. The activity is kept for
     * Picasso, toasts, copying text and opening files.
     */
    public ChatListAdapter(Query ref, Activity activity, int layout, String mUsername) {
        super(ref, Chat.class, layout, activity);
        this.mUsername = mUsername;
        this.activity=activity;
    }

    /**
     * Binds a <code>Chat</code> message to a list row view.
     *
     * @param view A view instance corresponding to the layout we passed to the constructor.
     * @param chat An instance representing the current state of a chat message
     */
    @Override
    protected void populateView(View view, Chat chat) {
        // Map a Chat object to an entry in our listview
        String author = chat.getAuthor();
        TextView messageText = (TextView) view.findViewById(R.id.message);
        LinearLayout img=(LinearLayout)view.findViewById(R.id.img);
        messageText.setText(chat.getMessage());
        LinearLayout messageRow = (LinearLayout) view.findViewById(R.id.ll);
        String message=chat.getMessage();


        LinearLayout imgarea=(LinearLayout)view.findViewById(R.id.imgarea);
        LinearLayout docarea=(LinearLayout)view.findViewById(R.id.docarea);
        ImageView imgFile = (ImageView) view.findViewById(R.id.imgFile);
        ImageView filetypeicon = (ImageView) view.findViewById(R.id.filetypeicon);
        TextView filename=(TextView)view.findViewById(R.id.filename);
        TextView uname=(TextView)view.findViewById(R.id.author);


        // Only group and chatroom chats touch the author label. For other chat types its
        // visibility is not changed here.
        if(chat.getChatType().equals("group")||chat.getChatType().equals("chatroom")) {

            if(chat.getAuthor().equals(mUsername)){
                uname.setVisibility(View.GONE);
            }
            else{
                uname.setVisibility(View.VISIBLE);
                // show only the first word of the author's name
                if(chat.getAuthorName().contains(" "))
                uname.setText(chat.getAuthorName().substring(0,chat.getAuthorName().indexOf(" ")));
                else
                    uname.setText(chat.getAuthorName());
            }
        }
        // Own messages sit on the right with in_message_bg and white text. Everything else,
        // including a null author, sits on the left with out_message_bg and grey text.
        if (author != null && author.equals(mUsername)) {


            messageRow.setGravity(Gravity.RIGHT);

            messageText.setBackgroundResource(R.drawable.in_message_bg);
            messageText.setTextColor(Color.parseColor("#ffffff"));
            imgarea.setBackgroundResource(R.drawable.in_message_bg);
            docarea.setBackgroundResource(R.drawable.in_message_bg);


        } else {

                messageText.setTextColor(Color.parseColor("#75797C"));

            messageRow.setGravity(Gravity.LEFT);
            messageText.setBackgroundResource(R.drawable.out_message_bg);
            imgarea.setBackgroundResource(R.drawable.out_message_bg);
            docarea.setBackgroundResource(R.drawable.out_message_bg);
        }


        // The long press copies the message string captured when this row was bound.
        messageRow.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                config.copyText(activity,message);
                config.showToast(activity,"Text Copied");
                return true;
            }
        });

        final String file=chat.getFile();
        // The path is the external storage root plus a fixed folder plus the chat's file name. The
        // click handlers check whether it exists to decide between opening the file and
        // downloading it.
        final File localFile=new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "haverchat/"+file);

        // Images and videos share imgarea and hide the text. A video loads a thumbnail named file
        // + ".jpg" and shows the play icon over it. An image loads the file itself. Both are
        // resized to 220x220.
        if(chat.getType().equals("IMAGE")||chat.getType().equals("VIDEO")) {

            imgarea.setVisibility(View.VISIBLE);
            docarea.setVisibility(View.GONE);
            if(chat.getType().equals("VIDEO")) {

               try {

                   Picasso.with(activity).load("http://chatserver.example/app//image.php?width=100&height=100&cropratio=1:1&image=/uploads/"+chat.getFile()+".jpg").resize(220,220).into(imgFile);

                Picasso.with(activity).load(R.drawable.videoplay).into(filetypeicon);
                filetypeicon.setVisibility(View.VISIBLE);
            }catch (Exception e){}
            }
            else{
                Picasso.with(activity).load("http://chatserver.example/app//image.php?width=100&height=100&cropratio=1:1&image=/uploads/"+chat.getFile()).resize(220,220).into(imgFile);
                filetypeicon.setVisibility(View.GONE);
            }
            messageText.setVisibility(View.GONE);

            imgFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An existing local copy opens directly. Otherwise the download starts, and
                    // the listener below opens the file when the download finishes.
                    if(localFile.exists())
                    {
                        try {
                            config.openFile(activity,localFile);

                        }catch (Exception e){
                            config.showToast(activity,"download completed"+e.getMessage());
                        }


                    }
                    else{
                        config.showToast(activity,"downloading file");
                        config.initDownload(activity);

                        // Downloads from the uploads folder using the same file name that
                        // localFile uses.
                        FileDownloader.start("http://chatserver.example/app/uploads/" + file);
                        FileDownloader.registerDownloadStatusListener(new OnSimpleFileDownloadStatusListener() {

                            @Override
                            public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
                                // only this file's download opens it, once
                                if(!downloadFileInfo.getUrl().equals("http://chatserver.example/app/uploads/" + file)) return;
                                // Unregistering inside the callback stops this listener from
                                // firing for later downloads. It runs only after the URL check
                                // passes, so listeners waiting on other files stay registered.
                                FileDownloader.unregisterDownloadStatusListener(this);
                                try {
                                    config.openFile(activity,localFile);

                                }catch (Exception e){
                                    config.showToast(activity,"download completed"+e.getMessage());

                                }
                            }

                            @Override
                            public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
                                super.onFileDownloadStatusDownloading(downloadFileInfo, downloadSpeed, remainingTime);
                            }

                        });

                    }

                }
            });
        }

        // TEXT rows show only the message text and hide both file areas.
        if(chat.getType().equals("TEXT")) {
            messageText.setVisibility(View.VISIBLE);
            imgarea.setVisibility(View.GONE);
            docarea.setVisibility(View.GONE);

        }



        // DOCUMENT rows show only the document area, labelled with the file name.
        if(chat.getType().equals("DOCUMENT")) {
            messageText.setVisibility(View.GONE);
            imgarea.setVisibility(View.GONE);
            docarea.setVisibility(View.VISIBLE);
            filename.setText(chat.getFile());

        }
      // This listener is set on every row, not only DOCUMENT rows. docarea is hidden for images,
      // videos and text, so it can only receive taps where it is visible. It follows the same
      // open-or-download steps as the image click.
      docarea.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              if(localFile.exists()) {
                  try {
                      config.openFile(activity,localFile);

                  } catch (Exception e) {
                      config.showToast(activity,"download completed" + e.getMessage());
                  }
              }
              else{
                  config.showToast(activity,"downloading file");
                  config.initDownload(activity);

                  // Same URL as in the completion check below. If the two differ, the file never
                  // opens automatically.
                  FileDownloader.start("http://chatserver.example/app/uploads/" + file);
                  FileDownloader.registerDownloadStatusListener(new OnSimpleFileDownloadStatusListener() {

                      @Override
                      public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
                          // only this file's download opens it, once
                          if(!downloadFileInfo.getUrl().equals("http://chatserver.example/app/uploads/" + file)) return;
                          // Removed only once the URL check passes, so this download opens its
                          // file a single time while other pending listeners remain.
                          FileDownloader.unregisterDownloadStatusListener(this);
                          try {
                              config.openFile(activity,localFile);

                          }catch (Exception e){
                              config.showToast(activity,"download completed"+e.getMessage());

                          }
                      }

                      @Override
                      public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
                          super.onFileDownloadStatusDownloading(downloadFileInfo, downloadSpeed, remainingTime);
                      }

                  });

              }
          }
      });
    }

}
