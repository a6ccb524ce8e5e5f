/*
 * Holds a document's page position and step counts and serialises them into the JSON string the
 * page bar reads. Values go in through the Page setters, the page is attached with setPage, and
 * each toString call builds a new JSON object from the current values.
 */
package com.gardavex.whiteboardsdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page state of a document as the page bar reads it: {"page":{"currentPage":..,"totalPage":..,
 * "prevPage":..,"nextPage":..,"pptstep":..,"steptotal":..}}.
 */
public class DocumentActionBean {
    private Page page;

    public void setPage(Page page) {
        this.page = page;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // With no page set, the result is the empty object "{}".
            if (page != null) {
                JSONObject p = new JSONObject();
                p.put("currentPage", page.currentPage);
                p.put("totalPage", page.totalPage);
                p.put("prevPage", page.prevPage);
                p.put("nextPage", page.nextPage);
                p.put("pptstep", page.pptstep);
                p.put("steptotal", page.steptotal);
                json.put("page", p);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // After a JSONException, the string holds whatever had been added before the failure.
        return json.toString();
    }

    /**
     * Fields never set are written as 0 or false, because they are primitives with the Java
     * defaults.
     */
    public static class Page {
        private int currentPage;
        private int totalPage;
        private boolean prevPage;
        private boolean nextPage;
        private int pptstep;
        private int steptotal;

        public void setCurrentPage(int currentPage) {
            this.currentPage = currentPage;
        }

        public void setTotalPage(int totalPage) {
            this.totalPage = totalPage;
        }

        public void setPrevPage(boolean prevPage) {
            this.prevPage = prevPage;
        }

        public void setNextPage(boolean nextPage) {
            this.nextPage = nextPage;
        }

        public void setPptstep(int pptstep) {
            this.pptstep = pptstep;
        }

        public void setSteptotal(int steptotal) {
            this.steptotal = steptotal;
        }
    }
}
