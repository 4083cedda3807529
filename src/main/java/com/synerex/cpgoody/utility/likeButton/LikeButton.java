package com.synerex.cpgoody.utility.likeButton;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.synerex.cpgoody.R;

/**
 * Like toggle. A tap flips the state and tells the listener; setLiked only changes what is shown.
 * It shows its android:src (ic_like_active when none is given), greyed while not liked.
 */
public class LikeButton extends AppCompatImageView implements View.OnClickListener {
    private boolean liked = false;
    private OnLikeListener onLikeListener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getDrawable() == null) setImageResource(R.drawable.ic_like_active);
        setOnClickListener(this);
        setLiked(false);
    }

    public void setOnLikeListener(OnLikeListener listener) {
        onLikeListener = listener;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        if (liked) clearColorFilter(); else setColorFilter(Color.GRAY);
    }

    @Override
    public void onClick(View view) {
        setLiked(!liked);
        if (onLikeListener == null) return;
        if (liked) onLikeListener.liked(this); else onLikeListener.unLiked(this);
    }
}
