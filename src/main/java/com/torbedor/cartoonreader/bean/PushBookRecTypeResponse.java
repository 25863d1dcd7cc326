/*
 * Recommendation type reply. getId returns section_id when type equals "section" in any case, for
 * example "SECTION", and returns tag otherwise.
 */
package com.torbedor.cartoonreader.bean;

public class PushBookRecTypeResponse extends BaseResponse {
    public Body body;

    public class Body {
        public String type;
        public String section_id;
        public String tag;

        public boolean isSection() {
            return "section".equalsIgnoreCase(type);
        }

        public String getId() {
            return isSection() ? section_id : tag;
        }
    }
}
