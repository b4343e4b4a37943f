package com.teldatix.guardiancloud.bean;

import java.util.List;

/**
 * The start-up advert answer (getadpic.php), read with Gson: body.num is the advert's version,
 * body.status 0 switches the advert off, and each body.list item gives the picture's URL
 * (content), the page it opens (url) and that page's title.
 */
public class AdverReturn {
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {
        private int num;
        private int status;
        private List<ListBean> list;

        public int getNum() {
            return num;
        }

        public int getStatus() {
            return status;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String content;
            private String url;
            private String title;

            public String getContent() {
                return content;
            }

            public String getUrl() {
                return url;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
