/*
 * Describes a page of moments as nested data holders: the outer list, each moment with its author,
 * text, picture URLs, counters and comments, and each comment inside it. Every value is a string
 * or a list, so any count or flag has to be parsed by whoever reads it. The comment count, like
 * flag and like count are the only fields with setters, so only they can be changed on a loaded
 * row; the rest are read-only.
 */
package com.welverex.majiabao.moments.bean;

import java.util.List;

/**
 * 动态列表。
 */
public class MomentsListBean {
    /**
     * Has no initial value, so it stays null unless filled when the object is built from data.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * 一条动态：is_love 为 "1" 表示我已点赞；_request_id 为分页游标。
     */
    public static class ListBean {
        /**
         * Field names match the data keys as written, underscores included; with Gson's default
         * field-name mapping, renaming a field stops it being filled.
         */
        private String id;
        private String uid;
        private String nickname;
        private String avatar;
        private String sex;
        private String content;
        /**
         * Picture addresses of the moment, in the order received.
         */
        private List<String> imgs;
        private String create_at;
        /**
         * Being a string, bumping this count means parsing it, adding one and storing the text
         * back, for example "4" becomes "5".
         */
        private String comment_num;
        private String is_love;
        private String love_count;
        /**
         * Uses the same CommentBean type that the comment popup parses from a successful post.
         */
        private List<CommentBean> comment;
        private String _request_id;

        public String getId() {
            return id;
        }

        public String getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getSex() {
            return sex;
        }

        public String getContent() {
            return content;
        }

        public List<String> getImgs() {
            return imgs;
        }

        public String getCreate_at() {
            return create_at;
        }

        public String getComment_num() {
            return comment_num;
        }

        public void setComment_num(String comment_num) {
            this.comment_num = comment_num;
        }

        public String getIs_love() {
            return is_love;
        }

        public void setIs_love(String is_love) {
            this.is_love = is_love;
        }

        public String getLove_count() {
            return love_count;
        }

        public void setLove_count(String love_count) {
            this.love_count = love_count;
        }

        public List<CommentBean> getComment() {
            return comment;
        }

        public String get_request_id() {
            return _request_id;
        }

        /**
         * 一条评论。
         */
        public static class CommentBean {
            /**
             * Each comment carries its own author name, avatar and sex, so a row can be drawn
             * without looking the user up.
             */
            private String id;
            private String nickname;
            private String avatar;
            private String sex;
            private String content;
            /**
             * Raw creation time string; nothing here parses or formats it.
             */
            private String create_at;

            public String getId() {
                return id;
            }

            public String getNickname() {
                return nickname;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getSex() {
                return sex;
            }

            public String getContent() {
                return content;
            }

            public String getCreate_at() {
                return create_at;
            }
        }
    }
}
