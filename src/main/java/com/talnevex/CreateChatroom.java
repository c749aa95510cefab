package com.talnevex;

import android.content.Intent;

// A new chatroom: its name and id go back to the list that started this screen
public class CreateChatroom extends CreateNewGroup {
    public CreateChatroom() {
        kind = "chatroom";
        call = "createChatroom.php";
    }

    @Override
    protected void created(int crid, String roomName) {
        setResult(RESULT_OK, new Intent().putExtra("name", roomName).putExtra("crid", crid));
        finish();
    }
}
