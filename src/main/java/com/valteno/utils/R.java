package com.valteno.utils;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020078;
    }
    public static final class id {
        public static final int TextView01=0x7f080121;
        public static final int listView=0x7f08000d;
        public static final int rssDesc=0x7f080107;
        public static final int rssTitle=0x7f080106;
    }
    public static final class layout {
        public static final int a_activity_rss_feed_parser=0x7f030000;
        public static final int row=0x7f030064;
        public static final int rssfeedlist_row=0x7f030065;
    }
    public static final class string {
        public static final int app_name=0x7f09001b;
        public static final int hello=0x7f09001a;
    }
}
