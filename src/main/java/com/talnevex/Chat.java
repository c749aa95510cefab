package com.talnevex;

// One message of a conversation as it is stored in Firebase
public class Chat {
    private String message;
    private String author;
    private String authorName;
    private String type;
    private String file;
    private String chatType;

    // for Firebase, which fills the fields from the stored values
    private Chat() {
    }

    public Chat(String message, String author, String authorName, String type, String file, String chatType) {
        this.message = message;
        this.author = author;
        this.authorName = authorName;
        this.type = type;
        this.file = file;
        this.chatType = chatType;
    }

    public String getMessage() {
        return message;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getType() {
        return type;
    }

    public String getFile() {
        return file;
    }

    public String getChatType() {
        return chatType;
    }
}
