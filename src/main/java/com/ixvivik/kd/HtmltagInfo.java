/*
 * Plain holder for one HTML tag entry; only its tag string has accessors, and HtmlEditListfragment
 * shows that string as each row's text.
 */
package com.ixvivik.kd;

public class HtmltagInfo {
        public int startpos;
        public int endpos;
        public String tagstringwithprefix;

        private String html_tag_str;

        private String image_path;
        private boolean isimage;

        private int myindex;

        public String getHtmltagstr() {
            return html_tag_str;
        }

        public void setHtmltagstr(String htmltag) {
            html_tag_str = htmltag;
        }
    }
