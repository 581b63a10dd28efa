/*
 * Response whose content is a page of items, along with the page's index, size and the total item
 * count.
 */
package com.galmedex.tattooprint.http.model;

import java.util.List;

public class HttpListData<T> extends HttpData<HttpListData.ListBean<T>> {
    public static class ListBean<T> {

        private List<T> items;

        private int pageIndex;
        private int pageSize;
        private int totalNumber;

        public List<T> getItems() {
            return items;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public int getPageSize() {
            return pageSize;
        }

        public int getTotalNumber() {
            return totalNumber;
        }

        /**
         * Works out the page count and compares it with pageIndex. For example, 25 items with a
         * pageSize of 10 gives ceil(2.5) = 3, so an index of 3 or more counts as the last page. A
         * pageSize of 0 gives Infinity or NaN, which returns false.
         */
        public boolean isLastPage() {
            return Math.ceil((float) totalNumber / pageSize) <= pageIndex;
        }
    }
}
