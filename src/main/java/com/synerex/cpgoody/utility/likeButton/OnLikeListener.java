package com.synerex.cpgoody.utility.likeButton;

/**
 * Told when a {@link LikeButton} is tapped into the liked or the unliked state.
 * Java, so that implementers may take the button as LikeButton or LikeButton?.
 */
public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
