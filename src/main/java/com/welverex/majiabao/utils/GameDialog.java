package com.welverex.majiabao.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welverex.majiabao.R;

/**
 * The end-of-game dialog of the gobang screen: the winner's avatar and nickname, and a button to
 * play again.
 */
public class GameDialog {

    private Activity activity;
    private Dialog dialog;

    public GameDialog(Activity activity) {
        this.activity = activity;
    }

    public void showGameWinDialog(String avatar, String nickname, View.OnClickListener againListener) {
        // A new result replaces a dialog still on screen.
        dismissDialog();
        dialog = new Dialog(activity);
        // Must come before setContentView, or the window rejects the feature.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_game_win);
        ImageView iv_winner_avatar = dialog.findViewById(R.id.iv_winner_avatar);
        TextView tv_winner_name = dialog.findViewById(R.id.tv_winner_name);
        Glide.with(activity).load(avatar).into(iv_winner_avatar);
        tv_winner_name.setText(activity.getString(R.string.screens_game_win, nickname));
        // The button only runs againListener. The dialog stays up until dismissDialog is called or
        // a new result replaces it.
        dialog.findViewById(R.id.btn_play_again).setOnClickListener(againListener);
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
